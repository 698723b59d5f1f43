/*
 * Builds ProgressTasks that send a Track to the device in two phases. execute registers a state
 * listener and sends set_route_param. When the device reports the outcome, the listener
 * unregisters itself. On success a data listener is added and the route points are sent; on
 * failure the task posts param_upload_failed. Dimension updates then show upload counts until
 * progress equals total, which posts success. IndexedUploadTask differs only in sending
 * upload_route with an index and the track distance instead of upload_route_v2.
 */
package app.transfer;

import com.ixdenix.ags.R;

import device.protocol.Dimension;
import device.protocol.EventSource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import route.RoutePoint;
import route.Track;

import viewmodel.ProgressTask;

public final class UploadFactory {
    /**
     * A single shared instance, kept the only one by the private constructor; the factory methods
     * hold no state.
     */
    public static final UploadFactory INSTANCE = new UploadFactory();

    private UploadFactory() {
    }

    public final ProgressTask createUpload(EventSource device, Track param) {
        return new UploadTask(device, param);
    }

    public final ProgressTask createIndexedUpload(EventSource device, Track param, int index) {
        return new IndexedUploadTask(device, param, index);
    }

    private static final class UploadTask extends ProgressTask {
        private final Track params;
        private final EventSource device;
        /**
         * Ignores data that is not a Dimension. It shows counts rather than a percentage: progress
         * 3 of total 10 formats upload_progress with 3 and 10, and progress equal to total posts
         * success.
         */
        private final Function1<Object, Unit> progressCallback = new Function1() {

            @Override
            public Object invoke(Object obj) {
                onProgress(obj);
                return Unit.INSTANCE;
            }

            public final void onProgress(Object p) {
                Intrinsics.checkNotNullParameter(p, "p");
                if (p instanceof Dimension) {
                    Dimension dim = (Dimension) p;
                    if (dim.progress == dim.total) {
                        UploadFactory.UploadTask.this.finishRoute(true);
                    } else {
                        postProgress(UploadFactory.UploadTask.this.getContext().getString(R.string.upload_progress, new Object[]{Integer.valueOf(dim.progress), Integer.valueOf(dim.total)}), true);
                    }
                }
            }
        };
        /**
         * Handles the device's answer to set_route_param. It unregisters itself first, so a later
         * state event cannot start the route upload a second time.
         */
        private final Function1<Boolean, Unit> completeCallback = new Function1() {

            @Override
            public Object invoke(Object obj) {
                onComplete(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onComplete(boolean success) {
                // The state listener is removed on both outcomes, before the second phase starts
                // or the failure is posted.
                UploadFactory.UploadTask.this.requestRoute();
                if (success) {
                    UploadFactory.UploadTask.this.uploadParams();
                } else {
                    UploadFactory.UploadTask uploadTask = UploadFactory.UploadTask.this;
                    uploadTask.postResult(false, uploadTask.getContext().getString(R.string.param_upload_failed));
                }
            }
        };

        public UploadTask(EventSource device, Track param) {
            this.device = device;
            this.params = param;
        }

        /**
         * The data listener is added before the route is sent so that upload progress reaches
         * progressCallback. A track without points skips the send and succeeds at once, and
         * finishRoute removes the listener again.
         */
        private final void uploadParams() {
            this.device.addDataListener(this.progressCallback);
            postProgress(getContext().getString(R.string.work_uploading_wp), true);
            if (this.params.getPoints() != null) {
                List<RoutePoint> points = this.params.getPoints();
                Intrinsics.checkNotNull(points);
                // The fraction argument is always 1.0f here.
                sendRoute(points, 1.0f);
            } else {
                finishRoute(true);
            }
        }

        private final void requestRoute() {
            this.device.removeStateListener(this.completeCallback);
        }

        /**
         * Removes the data listener in every case. On failure it also sends an upload_route
         * message before posting route_upload_failed.
         */
        private final void finishRoute(boolean success) {
            this.device.removeDataListener(this.progressCallback);
            if (!success) {
                this.device.logMessage("upload_route");
                postResult(false, getContext().getString(R.string.route_upload_failed));
            } else {
                postResult(true, null);
            }
        }

        private final void sendRoute(List<RoutePoint> points, float fraction) {
            this.device.logEvent("upload_route_v2", points, Float.valueOf(fraction));
        }

        @Override // viewmodel.ProgressTask
        public void execute() {
            postProgress(getContext().getString(R.string.work_uploading_param), false);
            // The state listener is registered before set_route_param is sent so the device's
            // answer has a listener to reach.
            this.device.addStateListener(this.completeCallback);
            this.device.logEvent("set_route_param", this.params);
        }

        /**
         * Removes both listeners whatever phase the task is in, then reports failure through
         * finishRoute with route_upload_failed.
         */
        @Override // viewmodel.ProgressTask
        public void cancelJobs() {
            super.cancelJobs();
            requestRoute();
            finishRoute(false);
        }
    }

    /**
     * Follows the same two-phase flow as UploadTask, but also sends index along with the points
     * and the track distance in the second phase.
     */
    private static final class IndexedUploadTask extends ProgressTask {
        private final int index;
        private final Track params;
        private final EventSource device;
        private final Function1<Object, Unit> progressCallback = new Function1() {

            @Override
            public Object invoke(Object obj) {
                onProgress(obj);
                return Unit.INSTANCE;
            }

            public final void onProgress(Object p) {
                Intrinsics.checkNotNullParameter(p, "p");
                if (p instanceof Dimension) {
                    Dimension dim = (Dimension) p;
                    if (dim.progress == dim.total) {
                        UploadFactory.IndexedUploadTask.this.finishRoute(true);
                    } else {
                        postProgress(UploadFactory.IndexedUploadTask.this.getContext().getString(R.string.upload_progress, new Object[]{Integer.valueOf(dim.progress), Integer.valueOf(dim.total)}), true);
                    }
                }
            }
        };
        private final Function1<Boolean, Unit> completeCallback = new Function1() {

            @Override
            public Object invoke(Object obj) {
                onComplete(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onComplete(boolean success) {
                UploadFactory.IndexedUploadTask.this.requestRoute();
                if (success) {
                    UploadFactory.IndexedUploadTask.this.uploadParams();
                } else {
                    UploadFactory.IndexedUploadTask uploadTask = UploadFactory.IndexedUploadTask.this;
                    uploadTask.postResult(false, uploadTask.getContext().getString(R.string.param_upload_failed));
                }
            }
        };

        public IndexedUploadTask(EventSource device, Track param, int index) {
            this.device = device;
            this.params = param;
            this.index = index;
        }

        private final void uploadParams() {
            this.device.addDataListener(this.progressCallback);
            postProgress(getContext().getString(R.string.work_uploading_wp), true);
            if (this.params.getPoints() != null) {
                int i = this.index;
                List<RoutePoint> points = this.params.getPoints();
                Intrinsics.checkNotNull(points);
                // Sends index, points, distance and a fixed fraction of 1.0f, in that order, as
                // the upload_route arguments.
                sendRoute(i, points, this.params.getDistance(), 1.0f);
            } else {
                finishRoute(true);
            }
        }

        private final void requestRoute() {
            this.device.removeStateListener(this.completeCallback);
        }

        private final void finishRoute(boolean success) {
            this.device.removeDataListener(this.progressCallback);
            if (!success) {
                this.device.logMessage("upload_route");
                postResult(false, getContext().getString(R.string.route_upload_failed));
            } else {
                postResult(true, null);
            }
        }

        private final void sendRoute(int index, List<RoutePoint> points, float distance, float fraction) {
            this.device.logEvent("upload_route", Integer.valueOf(index), points, Float.valueOf(distance), Float.valueOf(fraction));
        }

        @Override // viewmodel.ProgressTask
        public void execute() {
            postProgress(getContext().getString(R.string.work_uploading_param), false);
            this.device.addStateListener(this.completeCallback);
            this.device.logEvent("set_route_param", this.params);
        }

        @Override // viewmodel.ProgressTask
        public void cancelJobs() {
            super.cancelJobs();
            requestRoute();
            finishRoute(false);
        }
    }
}
