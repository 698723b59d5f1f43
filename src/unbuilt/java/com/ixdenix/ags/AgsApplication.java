package com.ixdenix.ags;

import android.app.Application;

import app.link.AppConfig;
import app.link.ControllerScanner;
import app.link.RadioBridge;
import app.viewmodel.AppModel;

/**
 * The program's start: the drone link's controller is chosen (a phone joined to the radio
 * controller by USB or Bluetooth, or the controller's own system) and connected as saved.
 */
public class AgsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppModel model = AppModel.INSTANCE;
        model.setController(AppConfig.INSTANCE.isPhoneController()
                ? new ControllerScanner(model) : new RadioBridge(model));
        model.init(this);
    }
}
