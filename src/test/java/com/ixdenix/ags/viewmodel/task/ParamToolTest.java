package com.ixdenix.ags.viewmodel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewmodel.DroneObject;
import kotlinx.coroutines.CoroutineScopeKt;
import notify.Notifier;
import notify.SendResult;
import standin.DroneStandIn;
import viewmodel.ProgressTask;

/** The version screen saves the drone's parameters to a file and writes them back from it. */
@RunWith(RobolectricTestRunner.class)
public class ParamToolTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<SendResult> results = new ArrayList<>();
    private DroneStandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void run(ProgressTask task) throws InterruptedException {
        task.setContext(context);
        // The task runs on a main-thread scope, so draining the main looper after start runs it
        // together with the replies posted there.
        task.setScope(CoroutineScopeKt.MainScope());
        task.setNotifier(new Notifier() {
            @Override
            public void post(Object msg) {
            }

            @Override
            public void send(SendResult result) {
                // Results build up across both runs: index 0 is the download and index 1 the
                // upload.
                results.add(result);
            }
        });
        task.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parametersAreSavedToAFileAndLoadedBack() throws Exception {
        standIn = DroneStandIn.start(0);
        DroneStandIn.DroneState state = standIn.drones[0];
        Handler radio = new Handler(Looper.getMainLooper());
        DroneObject[] drone = new DroneObject[1];
        drone[0] = new DroneObject(bytes -> standIn.receive(bytes, bytes.length,
                reply -> radio.post(() -> drone[0].sendRaw(reply))), context);
        state.params[27] = 1600;
        state.pid[3] = 45;
        state.pairA = 1.25f;
        state.pairB = 0.5f;
        // Copies are taken before the download, since the arrays themselves are overwritten later.
        int[] params = state.params.clone();
        int[] pid = state.pid.clone();
        File file = new File(context.getFilesDir(), "field1.param");

        run(new ParamTool.DownloadParamTask(drone[0], file));
        assertTrue(results.get(0).getSuccess());
        // Every parameter and PID value becomes 7 and pairA becomes 0, so the checks below can
        // only pass if the upload writes the file's values back.
        Arrays.fill(state.params, 7);
        Arrays.fill(state.pid, 7);
        state.pairA = 0f;
        run(new ParamTool.UploadParamTask(drone[0], file));

        assertTrue(results.get(1).getSuccess());
        assertEquals(Arrays.toString(params), Arrays.toString(state.params));
        assertEquals(Arrays.toString(pid), Arrays.toString(state.pid));
        assertEquals(1.25f, state.pairA, 1e-6);
        assertEquals(0.5f, state.pairB, 1e-6);
    }
}
