package aspect;

import org.aspectj.lang.JoinPoint;

import app.geo.MappedLogWriter;

/**
 * The aspect the controller pages call after their initView (woven by hand in the first commit):
 * it writes the method that ran to the mapped log.
 */
public final class ExecutionAspect {
    private static final ExecutionAspect INSTANCE = new ExecutionAspect();

    public static ExecutionAspect aspectOf() {
        return INSTANCE;
    }

    public void afterExecution(JoinPoint joinPoint) {
        MappedLogWriter.writeLog("exec: " + joinPoint.getSignature().toShortString());
    }
}
