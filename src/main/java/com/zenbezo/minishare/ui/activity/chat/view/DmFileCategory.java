/*
 * Holds a category's label, main type, sub type and extra value as a Serializable base shared by
 * DmCategory and FileItem. equals compares only main and sub type, and hashCode computes mainType
 * times 100 plus subType, so (2, 3) gives 203.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import java.io.Serializable;

public class DmFileCategory implements Serializable {
    private static final long serialVersionUID = 7888374946767870850L;
    public String label;
    public int mainType;
    public int subType;
    public int extra;


    @Override
    public boolean equals(Object objSrc) {
        boolean result = false;
        if (objSrc instanceof DmFileCategory) {
            DmFileCategory category = (DmFileCategory) objSrc;
            result = (category.mainType == mainType)
                    && (category.subType == subType);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mainType * 100 + subType;
    }

    public DmFileCategory() {
        super();
    }

    public DmFileCategory(int main, int sub) {
        this.mainType = main;
        this.subType = sub;
    }

}
