/*
 * Builds fresh, unstarted threads with fixed names, so analysis work and capture work can be told
 * apart in thread dumps and logs.
 */
package app.fentenia

import java.util.concurrent.ThreadFactory

/** The scanner's frame analysis thread. */
class AnalysisThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, "paper-scan-analysis")
}

/** The scanner's picture capture thread. */
class CaptureThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, "paper-scan-capture")
}
