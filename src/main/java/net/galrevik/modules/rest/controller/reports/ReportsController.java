/*
 * Serves report data over REST under the core/reports/ path, and each endpoint checks its own
 * permission before reading reports from the core's report adapter. The work count endpoint scans
 * every report for a team member's id. The list and single-report endpoints return each report's
 * own document extended with names fetched for its reporter, target and team ids. The keys and
 * messages they append come from a static string table that the static initializer fills once,
 * after the integer table it indexes with.
 */
package net.galrevik.modules.rest.controller.reports;

import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.Core;

import org.bson.Document;

@RestController(path = "core/reports/")
public class ReportsController extends RestRequestController {

	@RequestMapping(requestType = RequestType.GET, additionalPath = "getWorkCount", permission = "system.web.report.workcount")
	public int getWorkCount(@RequestParam(parameterName = "uniqueId") String uniqueId) {
		UUID uuid;
		// An id that does not parse returns -1 instead of failing, so callers must read a negative
		// value as bad input. A valid id with no matching reports returns 0.
		try{
			uuid = UUID.fromString(uniqueId);
		} catch (Exception e){
			return -1;
		}
		int count = 0;
		for (Report report : Core.getInstance().getAdapterHandler().getReportAdapter().getAllModels()) {
			// Calling equals on the parsed id means reports with no team id are skipped rather
			// than throwing.
			if(uuid.equals(report.getTeamUniqueId())){
				count++;
			}
		}
		return count;
	}

	@RequestMapping(requestType = RequestType.GET, additionalPath = "getReports", permission = "system.web.report.reports")
	public Document getReports(@RequestParam(parameterName = "state", required = false) String state) {
		Document document = new Document();
		List<Report> reports = Core.getInstance().getAdapterHandler().getReportAdapter().getAllModels();
		// Without a state every report is returned. With one, the match is case-insensitive
		// against the enum constant's name, so a value naming no constant yields an empty
		// document.
		if (state!=null){
			// Collecting after the parallel filter keeps the reports in their original encounter
			// order.
			reports = reports.parallelStream().filter(report -> report.getState().name().equalsIgnoreCase(state)).collect(Collectors.toList());
		}
		for(Report report : reports){
			// Each report is keyed by its id as text, and append replaces an existing key, so two
			// reports sharing an id leave only the later one. The name flag is intTable[1] != 0,
			// which holds because intTable[1] is the length of a one-character string.
			document.append(String.valueOf(report.getId()), report.createDocument()
					.append(stringTable[0], Core.getInstance().getUniqueIdFetcher().fetchName(report.getUniqueId(), intTable[1] != 0))
					.append(stringTable[1], Core.getInstance().getUniqueIdFetcher().fetchName(report.getTargetUniqueId(), intTable[1] != 0))
					.append(stringTable[2], Core.getInstance().getUniqueIdFetcher().fetchName(report.getTeamUniqueId(), intTable[1] != 0)));
		}
		return document;
	}

	@RequestMapping(requestType = RequestType.GET, additionalPath = "getReport", permission = "system.web.report.report")
	public Document getReport(@RequestParam(parameterName = "id") int id) {
		// A missing id returns the inherited result document with a message that ends in the id,
		// so id 42 gives stringTable[5] followed by "42".
		if(!Core.getInstance().getAdapterHandler().getReportAdapter().exists(Finder.integerFinder(stringTable[3], id))) {
			return result().append(stringTable[4], stringTable[5] + id);
		}
		Report report = Core.getInstance().getAdapterHandler().getReportAdapter().getModel(Finder.integerFinder(stringTable[6], id));
		// Uses the same name enrichment as getReports, but draws its keys from separate entries of
		// the table.
		return report.createDocument()
				.append(stringTable[7], Core.getInstance().getUniqueIdFetcher().fetchName(report.getUniqueId(), intTable[1] != 0))
				.append(stringTable[8], Core.getInstance().getUniqueIdFetcher().fetchName(report.getTargetUniqueId(), intTable[1] != 0))
				.append(stringTable[9], Core.getInstance().getUniqueIdFetcher().fetchName(report.getTeamUniqueId(), intTable[1] != 0));

	}

	private static int[] intTable;

	private static String[] stringTable;

	private static void initIntTable() {
		intTable = new int[12];
		intTable[0] = ((0x59 ^ 0x25 ^ (0xac ^ 0xb0)) & (94 + 152 - 239 + 205 ^ 178 + 71 - 217 + 148 ^ -" ".length()));
		intTable[1] = " ".length();
		intTable[2] = "  ".length();
		intTable[3] = "   ".length();
		intTable[4] = 0x8b ^ 0x8f;
		intTable[5] = 0xa0 ^ 0xb8 ^ (0xbf ^ 0xa2);
		intTable[6] = 0x2d ^ 0x63 ^ (5 ^ 0x4d);
		intTable[7] = 74 + 84 - 128 + 144 ^ 20 + 152 - 70 + 67;
		intTable[8] = 6 + 150 - 69 + 78 ^ 162 + 51 - 194 + 154;
		intTable[9] = 0x77 ^ 0x7e;
		intTable[10] = -" ".length();
		intTable[11] = 16 + 29 - -41 + 50 ^ 71 + 82 - 125 + 102;
	}

	// Decodes the encoded string constants used as document keys
	private static void initStringTable() {
		// The array length and every index come from intTable, which is why initIntTable has to
		// run first.
		stringTable = new String[intTable[11]];
		stringTable[intTable[0]] = decodeBase64Xor("", "");
		stringTable[intTable[1]] = decodeBase64Xor("", "");
		stringTable[intTable[2]] = decodeBase64Xor("", "");
		stringTable[intTable[3]] = decryptCipher("", "");
		stringTable[intTable[4]] = decryptDesTruncated("", "");
		stringTable[intTable[5]] = decodeBase64Xor("", "");
		stringTable[intTable[6]] = decryptCipher("", "");
		stringTable[intTable[7]] = decryptDesTruncated("", "");
		stringTable[intTable[8]] = decodeBase64Xor("", "");
		stringTable[intTable[9]] = decryptCipher("", "");
	}

	static {
		// The order matters because initStringTable reads intTable for its size and indices, and
		// the helpers read it too. With the calls swapped, class initialization would fail on a
		// null array.
		initIntTable();
		initStringTable();
	}

	private static String decodeBase64Xor(String base64, String key) {
		// The input is first Base64-decoded into UTF-8 text. Each character is then XORed with the
		// key character at its position modulo the key length, so a two-character key applies to
		// positions 0, 2, 4 and 1, 3, 5 in turn.
		base64 = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder out = new StringBuilder();

		char[] keyChars = key.toCharArray();

		int i = 0;

		for (char c : base64.toCharArray()) {
			out.append((char) (c ^ keyChars[i % keyChars.length]));
			i++;
		}

		return String.valueOf(out);
	}

	private static String decryptCipher(String encrypted, String key) {
		try {
			// The key string is hashed and the digest is used as the key bytes. Any failure, from
			// algorithm lookup to the final block, is printed and turns into a null entry in the
			// table.
			byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
			Cipher cipher = Cipher.getInstance("");

			cipher.init(intTable[2], secretKey);

			byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	private static String decryptDesTruncated(String encrypted, String key) {
		try {
			// Arrays.copyOf cuts the digest, or pads it with zeros, to intTable[8] bytes before
			// the key is built.
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]);


			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");

			cipher.init(intTable[2], secretKey);

			byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Like decryptCipher, this returns null instead of throwing, so a bad entry does not
			// stop the class from loading.
			e.printStackTrace();
			return null;
		}
	}
}
