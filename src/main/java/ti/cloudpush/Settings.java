package ti.cloudpush;

import com.solroro.cloud.mqttagent.PushConstants;

/**
 * The module's settings, read from Java system properties.
 */
public class Settings {

	public static String coordinatorURL() {
		return System.getProperty("ti.cloudpush.coordinator", PushConstants.COORDINATOR_URL);
	}

	public static String appKey() {
		return System.getProperty("ti.cloudpush.key");
	}
}
