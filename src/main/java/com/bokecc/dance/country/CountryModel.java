package com.bokecc.dance.country;

import java.io.Serializable;

/**
 * One country or region of the phone-number picker, returned under the extra "country".
 * countryNumber is the dialling code with its plus sign ("+86"); countryImgName is the short name
 * stored after '#' in the saved zone; countrySource is the flag image resource, 0 when none.
 */
public class CountryModel implements Serializable {
    public String countryName;
    public String countryNumber;
    public String countryImgName;
    public int countrySource;

    public CountryModel(String countryName, String countryNumber, String countryImgName) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countryImgName = countryImgName;
    }
}
