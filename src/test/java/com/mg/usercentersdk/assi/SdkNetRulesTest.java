/*
 * Checks the request and parsing helpers against fixed inputs: how XmlElementSelector walks dotted
 * paths with or without matching its root, how StringUtil validates input fields, how HttpArg and
 * HttpRequestData build a signed query, and the MD5 and URL codecs in EncryptUtil. Each test
 * builds its own inputs, and no state is shared between them.
 */
package com.mg.usercentersdk.assi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mg.usercentersdk.assi.http.HttpArg;
import com.mg.usercentersdk.assi.http.HttpRequestData;
import com.mg.usercentersdk.assi.http.HttpSignature;
import com.mg.usercentersdk.util.mix.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.mix.XmlElementSelector;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The rules the requests and the reply parsing rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetRulesTest {

    /**
     * Returns the document element, so selectors start at the root tag just as they do on a parsed
     * reply.
     */
    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Concatenates each element's Id attribute in list order, so both the order and the count of a
     * selection show up in one string; elements without an Id add nothing.
     */
    private static String ids(ArrayList<Element> elements) {
        StringBuilder b = new StringBuilder();
        for (Element e : elements) b.append(e.getAttribute("Id"));
        return b.toString();
    }

    @Test
    public void selectorPaths() throws Exception {
        Element init = parse("<Init><Token Id='t'/><User><Id>7</Id><Token>u</Token></User>"
                + "<Assets><Asset Id='a'/><X><Asset Id='x'/></X><Asset Id='b'/></Assets></Init>");
        XmlElementSelector selector = new XmlElementSelector(init);
        // First in document order: the init token, not the user's.
        assertEquals("t", selector.selectSingleElement("Token").getAttribute("Id"));
        assertEquals("u", new XmlElementSelector(selector.selectSingleElement("User"))
                .selectSingleElement("Token").getTextContent());
        // The first step may be the element itself; later steps are children only.
        Element assets = selector.selectSingleElement("Assets");
        // From Assets itself the first step matches the element, and Asset then takes direct
        // children only, so the Asset nested in X is left out and only "a" and "b" remain.
        assertEquals("ab", ids(new XmlElementSelector(assets).selectElements("Assets.Asset")));
        // From Init the first step finds the Assets child, which gives the same two direct
        // children.
        assertEquals("ab", ids(selector.selectElements("Assets.Asset")));
        // With self-matching off, Assets must be found below the start element, and there is none,
        // so the result is empty rather than null.
        assertEquals("", ids(new XmlElementSelector(assets, false).selectElements("Assets.Asset")));
        assertNull(selector.selectSingleElement("Missing"));
        assertTrue(selector.selectElements("User.Asset").isEmpty());

        // Pay methods: the document element shares a name with the list entries.
        Element pay = parse("<Pay><Wrap><Goods><Price>6</Price></Goods></Wrap>"
                + "<List><Pay Id='1'/><Pay Id='2'/></List></Pay>");
        // Self-matching is turned off so that a "Pay" path cannot return the root Pay element.
        XmlElementSelector notSelf = new XmlElementSelector(pay, false);
        assertEquals("6", notSelf.selectSingleElement("Goods.Price").getTextContent());
        assertEquals("12", ids(notSelf.selectElements("List.Pay")));
        // A single step without a parent finds the nested Pay entries at any depth, in document
        // order.
        assertEquals("12", ids(notSelf.selectElements("Pay")));
        // With self-matching on by default, the root wins because it is the first match.
        assertEquals(pay, new XmlElementSelector(pay).selectSingleElement("Pay"));
    }

    @Test
    public void stringChecks() {
        // Returns the text before the first separator, or the whole string when there is no
        // separator.
        assertEquals("1", StringUtil.getFirstName("1.0", "."));
        assertEquals("12", StringUtil.getFirstName("12", "."));
        // Non-string items are joined through their text form, with no separator added at either
        // end.
        assertEquals("a&b&3", StringUtil.join("&", new Object[]{"a", "b", 3}));
        assertTrue(StringUtil.isNullOrEmpty(null) && StringUtil.isNullOrEmpty(""));
        assertFalse(StringUtil.isNullOrEmpty(" "));
        assertTrue(StringUtil.isNullOrWhiteSpace(" \t") && StringUtil.isNullOrWhiteSpace(null));
        assertFalse(StringUtil.isNullOrWhiteSpace(" a"));

        // Only the 11-digit form starting with 1 passes: a leading 2, ten or twelve digits, a
        // letter or a country prefix each fail.
        assertTrue(StringUtil.isMobileNumber("13800138000"));
        for (String bad : new String[]{"23800138000", "1380013800", "138001380001", "1380013800a", "+8613800138000"}) {
            assertFalse(bad, StringUtil.isMobileNumber(bad));
        }
        // Dots and plus signs in the local part and several labels in the domain are accepted; a
        // domain without a dot, a missing @, a space or an empty local part are rejected.
        assertTrue(StringUtil.checkEmail("a.b+c@mail.example.com"));
        for (String bad : new String[]{"a@b", "ab.com", "a b@c.com", "@c.com"}) {
            assertFalse(bad, StringUtil.checkEmail(bad));
        }
        // Letters, digits and underscore pass, while a space, CJK characters, an @ sign or an
        // empty name fail.
        assertTrue(StringUtil.checkUserName("Player_01"));
        for (String bad : new String[]{"play er", "玩家abcdef", "a@b.com", ""}) {
            assertFalse(bad, StringUtil.checkUserName(bad));
        }
        // Punctuation is allowed in passwords, but spaces and CJK characters are not.
        assertTrue(StringUtil.checkPassword("p@ss.W0rd!"));
        assertFalse(StringUtil.checkPassword("pass word"));
        assertFalse(StringUtil.checkPassword("密码123456"));
    }

    @Test
    public void argumentsEncodingAndSigning() {
        HttpArg arg = new HttpArg("name", "a b&c=中");
        // A space becomes +, & and = are escaped, and 中 becomes its three UTF-8 bytes.
        assertEquals("name=a+b%26c%3D%E4%B8%AD", arg.toString());
        assertFalse(arg.getIsInvalid());
        // A null value marks the argument invalid, which keeps it out of the query.
        assertTrue(new HttpArg("UserId", null).getIsInvalid());

        // An argument without a value stays out of the query; the signature follows the arguments.
        HttpRequestData data = new HttpRequestData("http://localhost/sdk/init");
        data.getHttpArgs().add(new HttpArg("Key", "k 1"));
        data.getHttpArgs().add(new HttpArg("UserId", null));
        // CreateUri builds the query from the added arguments, and the version, timestamp and sign
        // are added by the request data itself.
        String query = data.CreateUri().getQuery();
        // The caller's arguments come first, followed by version and timestamp, so Key=k+1 leads
        // the query.
        assertTrue(query, query.startsWith("Key=k+1&version=2&timestamp="));
        assertFalse(query, query.contains("UserId"));
        // The sign is added after the other arguments and is computed over them.
        assertTrue(query, query.contains("&sign="));

        // The same two arguments in opposite orders show that the signature depends on order and
        // not only on content.
        ArrayList<HttpArg> ab = new ArrayList<>(Arrays.asList(new HttpArg("a", "1"), new HttpArg("b", "2")));
        ArrayList<HttpArg> ba = new ArrayList<>(Arrays.asList(new HttpArg("b", "2"), new HttpArg("a", "1")));
        String sign = new HttpSignature(ab, "key").Sign();
        // Signing is deterministic for equal arguments and an equal key.
        assertEquals(sign, new HttpSignature(ab, "key").Sign());
        assertNotEquals(sign, new HttpSignature(ab, "key2").Sign());
        // Because order changes the signature, a caller has to keep its arguments in a stable
        // order.
        assertNotEquals(sign, new HttpSignature(ba, "key").Sign());
    }

    @Test
    public void encryptUtil() {
        // The expected values are the Base64 text of the raw 16-byte MD5 digest, including the
        // digest of the empty string.
        assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", EncryptUtil.encodeMd5AndBase64(""));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", EncryptUtil.encodeMd5AndBase64("abc"));
        // Encoding uses + for a space and escapes /, and decoding turns + back into a space.
        assertEquals("a+b%2F%E4%B8%AD", EncryptUtil.encodeToUrlEncodeString("a b/中"));
        assertEquals("a b/中", EncryptUtil.decodeFromUrlEncodeString("a+b%2F%E4%B8%AD"));
    }
}
