/*
 * Exposes one shared fixed pool of ten threads, created at class initialization and never
 * replaced.
 */
package zaltatra.server.netty.loop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {
	private static volatile ExecutorService mExecutorService = Executors.newFixedThreadPool(10);

	public static ExecutorService getInstance() {
		return mExecutorService;
	}
}
