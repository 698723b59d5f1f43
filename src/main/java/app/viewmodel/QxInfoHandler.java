/*
 * Callback given to QxHelper.checkQxInfo. It publishes every result, null included, to AppModel
 * and opens the shared correction stream only when the account is active, has a non-blank dsk key
 * and its expiry time is still in the future.
 */
package app.viewmodel;

import com.ixdenix.ags.model.QxInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class QxInfoHandler extends Lambda implements Function1 {
    public static final QxInfoHandler INSTANCE = new QxInfoHandler();

    QxInfoHandler() {
        super(1);
    }

    /**
     * Kotlin Function1 entry point; any argument that is not a QxInfo or null throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object obj) {
        invoke((QxInfo) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(QxInfo qxInfo) {
        AppModel.INSTANCE.getQxInfoLive().postValue(qxInfo);
        // getExpired is compared with System.currentTimeMillis, so it must be a millisecond time;
        // a null result is published and nothing is connected.
        if (qxInfo != null && qxInfo.getActive() && !StringsKt.isBlank(qxInfo.getQxdsk()) && qxInfo.getExpired() > System.currentTimeMillis()) {
            QxManager.INSTANCE.connectQx(qxInfo.getQxak(), qxInfo.getQxas(), qxInfo.getQxdsk(), qxInfo.getQxdss(), qxInfo.getQxid(), qxInfo.getDevtype(), AppModel.getRtcmListener());
        }
    }
}
