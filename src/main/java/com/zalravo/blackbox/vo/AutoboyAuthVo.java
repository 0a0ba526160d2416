/*
 * Bundles two boolean flags with a VersionVo reference; both flags start false and the reference
 * stays null until its setter runs.
 */
package com.zalravo.blackbox.vo;

public class AutoboyAuthVo {

    private boolean parentId;
    private boolean isProVersion;
    private VersionVo versionVo;

    public VersionVo getVersionVo() {
        return versionVo;
    }

    public boolean isParentId() {
        return parentId;
    }

    public boolean isProVersion() {
        return isProVersion;
    }

    public void setParentId(boolean parentId) {
        this.parentId = parentId;
    }

    /**
     * Writes the isProVersion field, which isProVersion() reads back.
     */
    public void setProVersion(boolean proVersion) {
        isProVersion = proVersion;
    }

    public void setVersionVo(VersionVo versionVo) {
        this.versionVo = versionVo;
    }
}
