package com.google.zxing.client.result;

import com.google.zxing.Result;

/**
 * Parses a DoCoMo "MATMSG:TO:...;SUB:...;BODY:...;;" e-mail text, taking an all-upper or
 * all-lower case start and field names. Takes the place of the library's EmailDoCoMoResultParser.
 */
public class CustomEmailDoCoMoResultParser extends ResultParser {

	@Override
	public EmailAddressParsedResult parse(Result result) {
		String rawText = getMassagedText(result);
		if (!rawText.startsWith("MATMSG:") && !rawText.startsWith("matmsg:")) {
			return null;
		}
		String[] to = matchDoCoMoField("TO:", rawText, true);
		if (to == null) {
			return null;
		}
		String subject = first(matchDoCoMoField("SUB:", rawText, false));
		String body = first(matchDoCoMoField("BODY:", rawText, false));
		return new EmailAddressParsedResult(to[0], subject, body, "mailto:" + to[0]);
	}

	/**
	 * Every value of a ';'-ended field, the prefix tried as given, then in lower case; null if
	 * neither is found.
	 */
	static String[] matchDoCoMoField(String prefix, String rawText, boolean trim) {
		String[] ret = matchPrefixedField(prefix, rawText, ';', trim);
		if (ret == null) {
			ret = matchPrefixedField(prefix.toLowerCase(), rawText, ';', trim);
		}
		return ret;
	}

	static String first(String[] values) {
		return (values == null) ? null : values[0];
	}
}
