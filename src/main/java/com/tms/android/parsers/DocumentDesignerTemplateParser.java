/*
 * Reads every row as a DocumentDesignerTemplate, which newInstance needs to have a no-argument
 * constructor.
 */
package com.tms.android.parsers;

import com.tms.android.general.DocumentDesignerTemplate;
import com.tms.android.lib.parsers.TableRowParser;

public class DocumentDesignerTemplateParser extends TableRowParser<DocumentDesignerTemplate> {
    public DocumentDesignerTemplateParser() {
        super(DocumentDesignerTemplate.class);
    }
}
