/*
 * Immutable set of identity details: a contact name, an id card number and three further id card
 * strings. The constructor checks all five for null in parameter order before it assigns any
 * field, so a failed check leaves no partly built object.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class IdentifyInfo {
    private final String contactName;
    private final String idcardFrontPic;
    private final String idcardNum;
    private final String idcardReversePic;
    private final String idcardWithPerson;

    /**
     * Parameter order differs from field declaration order, so callers must pass the number
     * second, followed by the front, reverse and with-person strings.
     */
    public IdentifyInfo(String contactName, String idcardNum, String idcardFrontPic, String idcardReversePic, String idcardWithPerson) {
        Intrinsics.checkNotNullParameter(contactName, "contactName");
        Intrinsics.checkNotNullParameter(idcardNum, "idcardNum");
        Intrinsics.checkNotNullParameter(idcardFrontPic, "idcardFrontPic");
        Intrinsics.checkNotNullParameter(idcardReversePic, "idcardReversePic");
        Intrinsics.checkNotNullParameter(idcardWithPerson, "idcardWithPerson");
        this.contactName = contactName;
        this.idcardNum = idcardNum;
        this.idcardFrontPic = idcardFrontPic;
        this.idcardReversePic = idcardReversePic;
        this.idcardWithPerson = idcardWithPerson;
    }

    public final String getContactName() {
        return this.contactName;
    }

    public final String getIdcardFrontPic() {
        return this.idcardFrontPic;
    }

    public final String getIdcardNum() {
        return this.idcardNum;
    }

    public final String getIdcardReversePic() {
        return this.idcardReversePic;
    }

    public final String getIdcardWithPerson() {
        return this.idcardWithPerson;
    }
}
