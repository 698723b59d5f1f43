/*
 * Decides whether the device's Build.MODEL is in a fixed list of two models, logging the model and
 * the list on each check.
 */
package support;

import android.os.Build;

import com.selrevio.imagetransmission.log.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测手机型号
 * <p/>
 * see {@link android.os.Build#MODEL}
 */
public class ModelChecker {

    private static final List<String> supportedModels = new ArrayList<>();

    static {
        // 支持的机型列表
        supportedModels.add("MK15");
        supportedModels.add("HM20");
    }

    public static boolean isUnsupportedModel() {
        String model = Build.MODEL;
        Logcat.d("Model", "model: " + model + ", list: " + supportedModels);
        return !isSupportedModel(model);
    }

    public static boolean isSupportedModel(String model) {
        // The match is exact and case-sensitive, so a model string with different case or extra
        // text counts as unsupported.
        return supportedModels.contains(model);
    }
}
