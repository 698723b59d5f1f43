package com.ixdenix.ags;

import android.app.Application;

import app.ags.sync.AgsRepository;
import app.link.AppConfig;
import app.link.ControllerScanner;
import app.link.RadioBridge;
import app.repo.net.AgsNet;
import app.viewmodel.AppModel;

/**
 * The program's start: the data layer opens (database, saved user, background sync), and the drone
 * link's controller is chosen (a phone joined to the radio
 * controller by USB or Bluetooth, or the controller's own system) and connected as saved.
 */
public class AgsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AgsNet.INSTANCE.init(this);
        AgsRepository.INSTANCE.startBackgroundSync();
        AppModel model = AppModel.INSTANCE;
        model.setController(AppConfig.INSTANCE.isPhoneController()
                ? new ControllerScanner(model) : new RadioBridge(model));
        model.init(this);
    }
}
