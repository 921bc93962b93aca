/*
 * Fixed lookup from two-digit string codes to twelve-digit port strings, filled once in the
 * constructor; codes "00" and "94" map to the same port.
 */
package unnamed;

import java.util.HashMap;

final class SmsPortMap extends HashMap<String, String> {
	SmsPortMap() {
		this.put("21", "100000000001");
		this.put("37", "100000000002");
		this.put("18", "100000000003");
		this.put("00", "100000000004");
		this.put("94", "100000000004");
		this.put("27", "100000000005");
		this.put("34", "100000000006");
		this.put("44", "100000000007");
	}
}
