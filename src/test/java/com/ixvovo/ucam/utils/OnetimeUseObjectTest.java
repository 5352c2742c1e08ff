/*
 * Checks the token rule: each put returns a token, and a later put makes an earlier token's get
 * return null. After release, even the latest token gets null.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OnetimeUseObjectTest {

    @Test
    public void getAnswersOnlyTheLatestTokenUntilReleased() {
        OnetimeUseObject<String> holder = new OnetimeUseObject<String>();
        long first = holder.put("a");
        long second = holder.put("b");

        assertNull(holder.get(first));
        assertEquals("b", holder.get(second));
        holder.release();
        assertNull(holder.get(second));
    }
}
