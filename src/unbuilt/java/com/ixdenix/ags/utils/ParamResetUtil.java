/*
 * Resets drone settings from a bundled JSON asset, param-reset.json, which maps a page key to a
 * list of entries. resetPage parses the whole asset with Gson, picks the list for one page and
 * hands it to applyParams. applyParams writes each named entry to the local InvoiceConfig store
 * and, for every name but smart, to the current drone controller as well. Entries without a name
 * but with a positive index go to the controller by position. A missing controller only skips the
 * drone write; the local store is still updated.
 */
package com.ixdenix.ags.utils;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdenix.ags.device.DroneController;
import com.ixdenix.ags.device.DroneManager;
import com.ixdenix.ags.repo.local.InvoiceConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public final class ParamResetUtil {

    private final Context context;
    private final InvoiceConfig paramStore;

    public ParamResetUtil(Context context) {
        this.context = context;
        this.paramStore = new InvoiceConfig(this.context);
    }

    // Named params go to the local store (and the drone where it applies); indexed ones go straight to the drone.
    private final void applyParams(List<Param> list) {
        if (list==null) {
            return;
        }
        for (Param param : list) {
            DroneController controller;
            if (param.getN()!=null) {
                String name = param.getN();
                if (name==null) {
                    continue;
                }
                // The switch on hashCode is followed by an equals check in each case, so a
                // different string with the same hash ends in continue. Every named entry, matched
                // or not, ends in continue and never reaches the index branch below.
                switch (name.hashCode()) {
                    case 3452520:
                        if (!name.equals("pump")) {
                            continue;
                        }
                        // The int cast truncates the float, e.g. 3.7 becomes 3.
                        this.paramStore.setPump((int) param.getV());
                        controller = DroneManager.INSTANCE.getController();
                        if (controller!=null) {
                            controller.setPump((int) param.getV());
                            continue;
                        } else {
                            continue;
                        }
                    case 108508843:
                        if (!name.equals("ridge")) {
                            continue;
                        }
                        this.paramStore.setRidge(param.getV());
                        controller = DroneManager.INSTANCE.getController();
                        if (controller!=null) {
                            controller.setParam("ridge", param.getV());
                            continue;
                        } else {
                            continue;
                        }
                    case 109549001:
                        if (!name.equals("smart")) {
                            continue;
                        }
                        // smart is only stored locally; no controller call is made for it.
                        this.paramStore.setSmart((int) param.getV());
                        continue;
                    case 109641799:
                        if (!name.equals("speed")) {
                            continue;
                        }
                        this.paramStore.setSpeed(param.getV());
                        controller = DroneManager.INSTANCE.getController();
                        if (controller!=null) {
                            controller.setParam("speed", param.getV());
                            continue;
                        } else {
                            continue;
                        }
                    case 109654189:
                        if (!name.equals("spray")) {
                            continue;
                        }
                        this.paramStore.setSpray((int) param.getV());
                        controller = DroneManager.INSTANCE.getController();
                        if (controller!=null) {
                            // The drone gets the spray value divided by 100 under the key
                            // bump_fixed, e.g. a v of 250 sends 2.5 while the store keeps 250.
                            controller.setParam("bump_fixed", param.getV()/100);
                            continue;
                        } else {
                            continue;
                        }
                    default:
                        continue;
                }
            }
            // Reached only for entries whose name is null; an index of 0 or below is ignored.
            if (param.getI()>0) {
                controller = DroneManager.INSTANCE.getController();
                if (controller!=null) {
                    controller.setParamAt(param.getI(), (int) param.getV());
                }
            }
        }
    }

    public final void resetPage(String page) {
        try {
            AssetManager assets = this.context.getAssets();
            // The asset is read and parsed in full on every call; nothing is kept between resets.
            InputStream assetsIs = assets.open("param-reset.json");
            InputStreamReader streamReader = new InputStreamReader(assetsIs);
            Gson gson = new Gson();
            TypeToken<Map<String, ? extends List<? extends Param>>> typeToken = new TypeToken<Map<String, ? extends List<? extends Param>>>() {
            };
            Object json = gson.fromJson(streamReader, typeToken.getType());
            // A page key absent from the JSON yields null, which applyParams treats as nothing to
            // apply.
            Map<String, ? extends List<Param>> paramMap = (Map) json;
            streamReader.close();
            applyParams(paramMap.get(page));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(...); the
        // method always throws, and the erased cast lets a checked exception pass unwrapped.
        throw (T) thrown;
    }

    @Keep
    private static final class Param {

        private final int i;
        private final String n;
        private final float v;

        public Param(int i, String n, float v) {
            this.i = i;
            this.n = n;
            this.v = v;
        }

        public final int getI() {
            return this.i;
        }

        public final String getN() {
            return this.n;
        }

        public final float getV() {
            return this.v;
        }
    }
}
