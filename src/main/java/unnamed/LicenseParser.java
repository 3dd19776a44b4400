/*
 * Turns license text into a License. It strips spaces and line breaks, checks the begin and end
 * markers, hex-decodes the body and passes it through HexConverter.xorCipher. The bytes are split
 * at the first blank line into a properties payload and a signature. The payload is verified with
 * an RSA public key and only then read into License fields. Failures surface as
 * ValidationException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LicenseParser {

	private static final Logger log = Logger.getLogger(LicenseParser.class);
	
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	// X.509-encoded RSA public key (placeholder)
	private static byte[] PUBLIC_KEY = new byte[0];

	//--------------------------------------------------------------------------
	
	public LicenseParser() {}
	
	//--------------------------------------------------------------------------

	public static License parseLicense(String text) throws ValidationException {
		// Remove whitespace from license.
		text = text.replaceAll("[ \n\r]", "");
		
		// Both marker checks run on the stripped text, so line breaks inside the markers are
		// tolerated.
		if (!text.startsWith("---BEGIN-LIC---")) {
			throw new ValidationException(Messages.getString("err.licstart"));
		}
		else if (!text.endsWith("---END-LIC---")) {
			throw new ValidationException(Messages.getString("err.licend"));
		}
		else {
			// 15 and 13 are the lengths of "---BEGIN-LIC---" and "---END-LIC---", so only the body
			// between the markers remains.
			text = text.substring(15, text.length() - 13);
			
			// Only spaces, CR and LF were removed, so tabs or any other character outside 0-9, a-f
			// and A-F reject the license here.
			if (text.matches(".*[^0-9a-fA-F].*")) {
				throw new ValidationException(Messages.getString("err.licgarbage"));
			}
			
			byte[] licenseBinary = HexConverter.xorCipher(HexConverter.fromHex(text));
			logDebug("licenseBinary=" + new String(licenseBinary));
			
			// Scan for double newline in binary part.
			int pos = -1;
			// The bound of length - 1 keeps i+1 in range. pos points just past the blank line, so
			// the payload keeps both newlines. For example, bytes "a=1\n\nXY" give pos 5, payload
			// "a=1\n\n" and signature "XY".
			for (int i = 0, bound = licenseBinary.length - 1; i < bound; ++i) {
				if (licenseBinary[i] == '\n' && licenseBinary[i+1] == '\n') {
					pos = i+2;
					break;
				}
			}
			
			if (pos == -1) {
				throw new ValidationException("The license was corrupt, error 1.");
			}

			byte[] payload = new byte[pos];
			byte[] signature = new byte[licenseBinary.length - pos];

			System.arraycopy(licenseBinary, 0, payload, 0, payload.length);
			System.arraycopy(licenseBinary, pos, signature, 0, signature.length);
			
			// These go to the log only when AppConfig enables extra debugging, see logDebug.
			logDebug("pos=" + pos);
			logDebug("payload=" + HexConverter.toHexBlock(payload));
			logDebug("payload.length=" + payload.length);
			logDebug("signature=" + HexConverter.toHexBlock(signature));
			logDebug("signature.length=" + signature.length);
			
			try {
				byte[] encKey = PUBLIC_KEY;
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
				KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
				PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
				
				// The signature covers the payload bytes exactly as split above, newlines
				// included.
				boolean verified = verifySignature(payload, signature, publicKey);
				
				if (!verified) {
					throw new ValidationException("The license was corrupt, error 2.");
				}
			}
			catch (java.security.SignatureException ex) {
				throw new ValidationException("The license was corrupt, error 3.");
			} 
			catch (NoSuchAlgorithmException ex) {
				log.error("Could not find key algorithm!");
				throw new ValidationException("Verification failed, proper encryption not supported.");
			} 
			catch (InvalidKeySpecException ex) {
				log.error("Key corrupt");
				throw new ValidationException("Verification failed, encryption corrupt.");
			}
			
			// The payload is read as properties only after its signature verified.
			License result = buildLicense(payload); 
			return result;
		}
	}
	
	//--------------------------------------------------------------------------
	
	private static void logDebug(String message) {
		if (AppConfig.isExtraDebugEnabled()) {
			log.debug(message);
		}
	}
	
	//--------------------------------------------------------------------------
	
	private static PublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] encKey = PUBLIC_KEY;
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
		return publicKey;
	}
	
	//--------------------------------------------------------------------------
	
	private static License buildLicense(byte[] payload) throws ValidationException {
		Properties p = new Properties();
		try {
			p.load(new ByteArrayInputStream(payload));
			
			// Missing i or v makes parseInt fail (NumberFormatException); a missing or empty t
			// fails at charAt and is caught by the generic Exception handler.
			int number = Integer.parseInt(p.getProperty("i"));
			String checksum = p.getProperty("p");
			char edition = p.getProperty("t").charAt(0);
			int seats = Integer.parseInt(p.getProperty("v"));
			String expiry = p.getProperty("e");
			
			if (expiry == null || checksum == null) {
				throw new ValidationException("The license was corrupt, error 4.");
			}

			// c and m are optional: c has a default string and m defaults to 0.
			String buyer = p.getProperty("c", "JPMY");
			int maintenance = Integer.parseInt(p.getProperty("m", "0"));
			
			ArrayList<HostKey> hostKeys = new ArrayList<HostKey>();
			
			// Host keys are read in pairs ft1/fh1, ft2/fh2 and so on, stopping at the first
			// missing ftN. For example, ft1, ft2 and ft4 yield two keys. A missing fhN gives a
			// null key string.
			int i=1; 
			while (p.containsKey("ft"+i)) {
				int type = Integer.parseInt(p.getProperty("ft"+i));
				String hostKey = p.getProperty("fh"+i);
				hostKeys.add(new HostKey(type, hostKey));
				++i;
			}
			
			return new License(number, checksum, edition, seats, expiry, buyer, maintenance, hostKeys);
		} catch (IOException ex) {
			throw new ValidationException("The license was corrupt, error 5.");
		} catch (NumberFormatException ex) {
			throw new ValidationException("The license was corrupt, error 6.");
		} catch (Exception ex) {
			throw new ValidationException("The license was corrupt, error 7.");
		}
		
	}
	
	/**
	 * SignatureException is passed on so parseLicense can report it as error 3; any other failure,
	 * such as an unusable key, becomes a RuntimeException.
	 */
	private static boolean verifySignature(byte[] data, byte[] signature, PublicKey publicKey) throws SignatureException {
		Signature result = null;
		try {
			result = Signature.getInstance(SIGNATURE_ALGORITHM);
			result.initVerify(publicKey);
			result.update(data);
			boolean verified = result.verify(signature); 
			return verified;
		}
		catch (SignatureException ex) {
			throw ex;
		} 
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	//--------------------------------------------------------------------------
}
