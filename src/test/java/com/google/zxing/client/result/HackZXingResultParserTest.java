/*
 * Checks that after HackZXingResultParser.hack() the stock ResultParser.parseResult reads
 * lower-case MATMSG and MECARD text, and MAILTO text whose fields sit on carriage-return-separated
 * lines.
 */
package com.google.zxing.client.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;

public class HackZXingResultParserTest {

    /**
     * Runs once before every test, so each test sees the parser as hack() leaves it.
     */
    @BeforeClass
    public static void hack() {
        HackZXingResultParser.hack();
    }

    private static ParsedResult parse(String text) {
        // Only the text matters here: raw bytes and points are null, and QR_CODE is the format.
        return ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void parsesLowerCaseMatmsg() {
        EmailAddressParsedResult mail = (EmailAddressParsedResult) parse("matmsg:to:bob@example.com;sub:Lunch;body:At noon;;");
        assertEquals("bob@example.com", mail.getEmailAddress());
        assertEquals("Lunch", mail.getSubject());
        assertEquals("At noon", mail.getBody());
    }

    @Test
    public void parsesLowerCaseMecard() {
        // The MECARD name "Doe,John" is expected back as "John Doe", with the part after the comma
        // first.
        AddressBookParsedResult card = (AddressBookParsedResult) parse("mecard:n:Doe,John;tel:0312345678;email:john@example.com;;");
        assertArrayEquals(new String[] { "John Doe" }, card.getNames());
        assertArrayEquals(new String[] { "0312345678" }, card.getPhoneNumbers());
        assertArrayEquals(new String[] { "john@example.com" }, card.getEmails());
    }

    @Test
    public void parsesMailtoWithFieldLines() {
        // The fields are split by bare "\r", with no "\n".
        EmailAddressParsedResult mail = (EmailAddressParsedResult) parse("MAILTO:ann@example.com\rSUBJECT:Hi\rBODY:See you\r");
        assertEquals("ann@example.com", mail.getEmailAddress());
        assertEquals("Hi", mail.getSubject());
        assertEquals("See you", mail.getBody());
    }
}
