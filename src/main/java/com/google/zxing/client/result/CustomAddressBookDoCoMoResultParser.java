/*
 * Recognizes MECARD contact text and turns it into an AddressBookParsedResult. The start is
 * checked in all-upper or all-lower case, and each field is read through
 * CustomEmailDoCoMoResultParser.matchDoCoMoField, which also tries the lower-case field name. A
 * mixed-case start, or a text with no N: field, yields null.
 */
package com.google.zxing.client.result;

import com.google.zxing.Result;

/**
 * Parses a DoCoMo "MECARD:N:...;TEL:...;EMAIL:...;;" contact text, taking an all-upper or
 * all-lower case start and field names. Takes the place of the library's
 * AddressBookDoCoMoResultParser.
 */
public class CustomAddressBookDoCoMoResultParser extends ResultParser {

	@Override
	public AddressBookParsedResult parse(Result result) {
		String rawText = getMassagedText(result);
		if (!rawText.startsWith("MECARD:") && !rawText.startsWith("mecard:")) {
			return null;
		}
		String[] names = CustomEmailDoCoMoResultParser.matchDoCoMoField("N:", rawText, true);
		if (names == null) {
			return null;
		}
		String[] phones = CustomEmailDoCoMoResultParser.matchDoCoMoField("TEL:", rawText, true);
		String[] emails = CustomEmailDoCoMoResultParser.matchDoCoMoField("EMAIL:", rawText, true);
		String[] addresses = CustomEmailDoCoMoResultParser.matchDoCoMoField("ADR:", rawText, true);
		String[] urls = CustomEmailDoCoMoResultParser.matchDoCoMoField("URL:", rawText, true);
		// NOTE is read untrimmed so its spaces survive, and only its first value is kept.
		String note = CustomEmailDoCoMoResultParser.first(
				CustomEmailDoCoMoResultParser.matchDoCoMoField("NOTE:", rawText, false));
		String org = CustomEmailDoCoMoResultParser.first(
				CustomEmailDoCoMoResultParser.matchDoCoMoField("ORG:", rawText, true));
		// Only the first N: value becomes the display name.
		return new AddressBookParsedResult(maybeWrap(displayName(names[0])), null, null, phones, null,
				emails, null, null, note, addresses, null, org, null, null, urls, null);
	}

	/** MECARD writes "Family,Given"; shown as "Given Family". */
	private static String displayName(String name) {
		int comma = name.indexOf(',');
		// Splits at the first comma only: "Doe,Jane" gives "Jane Doe", and a name with no comma
		// comes back unchanged.
		return (comma < 0) ? name : name.substring(comma + 1) + ' ' + name.substring(0, comma);
	}
}
