/*
 * Plain holder for a reply hint: a label, a string resource id and a literal text. The controller
 * uses the resource when it is nonzero and the text otherwise.
 */
package com.cynolio.common.keyboard.widget;

public class HintInfo {

    private String label;

    private int hintRes;

    private String hintText;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getHintRes() {
        return hintRes;
    }

    public void setHintRes(int hintRes) {
        this.hintRes = hintRes;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }
}
