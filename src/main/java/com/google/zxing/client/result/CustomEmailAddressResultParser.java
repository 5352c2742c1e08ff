/*
 * Turns scanned text that begins with a mailto prefix into an email result, reading the address,
 * subject and body fields up to a carriage return through a helper that retries each prefix in
 * other letter cases; text that does not match yields null.
 */
package com.google.zxing.client.result;

import com.google.zxing.Result;

public class CustomEmailAddressResultParser extends ResultParser{
	@Override
	public EmailAddressParsedResult	 parse(Result result) {
		String rawText = getMassagedText(result);
		EmailAddressParsedResult ret = null;
		// Only the all-lower and all-upper prefixes pass, so mixed case such as Mailto: returns
		// null.
		if (rawText.startsWith("mailto:") || rawText.startsWith("MAILTO:")) {
			// Only the address is trimmed, and a missing address returns null even after the
			// prefix matched.
			String emailAddress = matchSinglePrefixedFieldIgnoreCase("mailto:", rawText, '\r', true);	
			if (emailAddress != null) {
				String subject = matchSinglePrefixedFieldIgnoreCase("subject:", rawText, '\r', false);
				String body = matchSinglePrefixedFieldIgnoreCase("body:", rawText, '\r', false);
				ret = new EmailAddressParsedResult(emailAddress, subject, body, rawText);
			}
		}

		return ret;
	}
	
	private static String matchSinglePrefixedFieldIgnoreCase(String prefix,
			String rawText,
			char endChar,
			boolean trim){
		// Returns the first non-null match, trying the prefix as given, then upper-cased, then
		// lower-cased.
		String ret = matchSinglePrefixedField(prefix, rawText, endChar, trim);
		if (ret == null) {
			ret = matchSinglePrefixedField(prefix.toUpperCase(), rawText, endChar, trim);
		}
		
		if (ret == null) {
			ret = matchSinglePrefixedField(prefix.toLowerCase(), rawText, endChar, trim);
		}
		
		return ret;
	}
}
