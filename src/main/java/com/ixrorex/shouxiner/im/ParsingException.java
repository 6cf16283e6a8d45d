/*
 * Unchecked exception that wraps a parse failure together with the raw content that failed to
 * parse.
 */
package com.ixrorex.shouxiner.im;

public class ParsingException extends RuntimeException {

    private String mContent;

    public ParsingException(String content, Exception inner) {
        super(inner);

        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
