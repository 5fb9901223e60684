/*
 * Keeps include and exclude package lists for a scanner; a null or empty argument leaves the
 * current list as it was instead of clearing it.
 */
package com.tormerio.clean.scan;

import java.util.ArrayList;
import java.util.List;

public abstract class PkgListBase extends BoostTaskBase {
    protected List<String> includedPkgs = new ArrayList<>(), excludedPkgs = new ArrayList<>();

    public void setIncludedPkgs(List<String> includedPkgs) {
        if (includedPkgs != null && includedPkgs.size() > 0) {
            // Contents are copied, so later changes to the caller's list have no effect.
            this.includedPkgs.clear();
            this.includedPkgs.addAll(includedPkgs);
        }
    }

    public void setExcludedPkgs(List<String> excludedPkgs) {

        if (excludedPkgs != null && excludedPkgs.size() > 0) {
            this.excludedPkgs.clear();
            this.excludedPkgs.addAll(excludedPkgs);
        }
    }

}
