/*
 * Reads every row of a data set as a DocumentType, without a row limit.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.DocumentType;

public class DocumentTypeParser extends TableRowParser<DocumentType> {
    public DocumentTypeParser() {
        super(DocumentType.class);
    }
}
