/*
 * Collects this machine's MAC addresses as strings in discovery order. It first runs the
 * platform's interface listing command and extracts addresses from the output with a regex. If
 * that finds none, it enumerates NetworkInterface hardware addresses instead. Finally it drops
 * addresses starting with any prefix in vmVendorPrefixes. Command output gives lowercase
 * colon-separated strings; the fallback gives 12 hex characters without separators.
 */
package unnamed;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MacAddressCollector extends LogBase {

	@Override
	public LinkedHashSet getItems() {
		LinkedHashSet result = new LinkedHashSet();
		// Any other system name leaves the output empty, so only the NetworkInterface fallback can
		// yield addresses.
		String osName = System.getProperty("os.name").toLowerCase();
		List<String> output = new ArrayList<String>();
		if (osName.contains("win")) {
			output = ProcessUtils.runProcess("ipconfig", "/all");
		}
		else if (osName.contains("mac")) {
			output = ProcessUtils.runProcess("ifconfig", "-a");
		}
		else if (osName.contains("linux")) {
			output = ProcessUtils.runProcess("/sbin/ifconfig", "-a");
		}
		log(""+output);

		result = extractMacAddresses(output);
		log(""+result);

		if (result.isEmpty()) {
			try {
				result = collectInterfaceMacs();
			} 
			catch (Exception ex) {
				// An enumeration failure is only logged, and the empty set carries on to the
				// filter.
				logError(ex);
			}
		}

		result = filterVendorMacs(result);
		return result;
	}

	private LinkedHashSet collectInterfaceMacs() throws SocketException {
		LinkedHashSet result = new LinkedHashSet();
		addInterfaceMacs(result, NetworkInterface.getNetworkInterfaces());
		return result;
	}

	private void addInterfaceMacs(LinkedHashSet result, Enumeration<NetworkInterface> interfaces) throws SocketException {
		while (interfaces.hasMoreElements()) {
			NetworkInterface interf = interfaces.nextElement();
			boolean loopback = interf.isLoopback();

			// Loopback interfaces are skipped along with their sub-interfaces.
			if (!loopback) {
				byte[] hardwareAddress = null;
				if ((hardwareAddress = interf.getHardwareAddress()) != null) {
					String s;
					// Only 6-byte hardware addresses, which give 12 hex characters, are kept.
					if ((s=HexConverter.toHex(hardwareAddress)).length() == 12) {
						log("adding " + s);
						result.add(s);
					}
				}

				// Add MACs from sub-interface, if any.
				Enumeration<NetworkInterface> subInterfaces = interf.getSubInterfaces();
				if (subInterfaces.hasMoreElements()) {
					addInterfaceMacs(result, subInterfaces);
				}
			}
		}
	}

	/**
	 * Same command selection and extraction as the first half of getItems, without the fallback or
	 * filter.
	 */
	private static LinkedHashSet readCommandMacs() {
		String osName = System.getProperty("os.name").toLowerCase();
		List<String> output = new ArrayList<String>();
		if (osName.contains("win")) {
			output = ProcessUtils.runProcess("ipconfig", "/all");
		}
		else if (osName.contains("mac")) {
			output = ProcessUtils.runProcess("ifconfig", "-a");
		}
		else if (osName.contains("linux")) {
			output = ProcessUtils.runProcess("/sbin/ifconfig", "-a");
		}
		log(""+output);

		LinkedHashSet result = extractMacAddresses(output);
		log(""+result);
		return result;
	}
	
	private static LinkedHashSet extractMacAddresses(List<String> text) {
		LinkedHashSet result = new LinkedHashSet();

		// Six pairs of hex digits joined by '-' or ':'; mixed separators also match.
		Pattern pattern = Pattern.compile("(([0-9a-fA-F][0-9a-fA-F][-:]){5}([0-9a-fA-F][0-9a-fA-F]))");

		Pattern surround = Pattern.compile("[0-9a-fA-F:-]");
		for (String line : text) {
			Matcher matcher = pattern.matcher(line);
			while (matcher.find()) {
				String s = matcher.group();
				// Do not count if a hex number is separated by hex separator chars.
				int i = line.indexOf(s);
				if (i == -1) {
					log("Warn: " + line);
					continue;
				}
				else if (i > 0 && surround.matcher(line.substring(i - 1, i)).matches()) {
					log("Skip pre: " + line);
					continue;
				}
				else if (i + s.length() < line.length() && surround.matcher(line.substring(i + s.length(), i + s.length() + 1)).matches()) {
					log("Skip post: " + line);
					continue;
				}
				log("Inc: " + line);

				// Normalize to lower case with colon separators.
				s = s.trim().replaceAll("-", ":").toLowerCase();
				result.add(s);
			}
		}

		return result;
	}

	/**
	 * Prefixes are uppercase with colons; filterVendorMacs uppercases each address before
	 * comparing.
	 */
	private static List<String> vmVendorPrefixes = Arrays.asList(new String[] {
			"00:05:69",
			"00:0C:29",
			"00:1C:14",
			"00:50:56",
			"00:03:FF",
			"00:1C:42",
			"00:0F:4B",
			"00:21:F6",
			"00:16:3E"
		});

	private static LinkedHashSet filterVendorMacs(LinkedHashSet mac) {
		LinkedHashSet result = new LinkedHashSet();
		for (String m : (LinkedHashSet<String>) mac) {
			boolean ok = true;
			String upperCase = m.toUpperCase();
			for (String p : vmVendorPrefixes) {
				// Comparison is case-insensitive, and any matching prefix removes the address.
				if (upperCase.startsWith(p)) {
					log("Fil: " + m + " (" + p + ")");
					ok = false;
				}
			}
			if (ok) {
				result.add(m);
			}
		}
		return result;
	}
	
}
