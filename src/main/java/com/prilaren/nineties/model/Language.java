/*
 * Language choice read with fastjson, whose keys img, lc and ln fill the flag image, the code and
 * the name.
 */
package com.prilaren.nineties.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Language {

    @JSONField(name = "img")
    public String flagImage;
    @JSONField(name = "lc")
    public String languageCode;
    @JSONField(name = "ln")
    public String languageName;
}
