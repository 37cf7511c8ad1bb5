/*
 * Reads every row of a data set as an Image, without a limit.
 */
package com.tms.android.parsers;

import com.tms.android.lib.models.Image;
import com.tms.android.lib.parsers.TableRowParser;

public class ImageParser extends TableRowParser<Image> {
    public ImageParser() {
        super(Image.class);
    }
}
