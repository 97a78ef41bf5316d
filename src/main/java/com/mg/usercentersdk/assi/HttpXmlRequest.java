/*
 * Parses a server response string into either a DOM root element or an AsyncError, and keeps the
 * result in public fields of a per-thread instance. A caller gets the instance, calls
 * OnHttpResponseHandler, then reads root when it returns true or asyncError when it returns false.
 * The next call on the same thread clears both fields before it parses.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 解析服务器的 XML 响应。成功时 root 为文档根元素; 失败时 asyncError 为错误:
 * 服务器的错误响应 {@code <Error Code="n">文字</Error>} 给出 (文字, n), 格式错误的 XML 给出解析器的文字。
 */
public class HttpXmlRequest {

    // 每个请求线程一个, 并发请求的 root / asyncError 互不覆盖
    private static final ThreadLocal<HttpXmlRequest> instance = ThreadLocal.withInitial(HttpXmlRequest::new);

    public Element root;
    public AsyncError asyncError;

    public static HttpXmlRequest getInstance() {
        return instance.get();
    }

    public boolean OnHttpResponseHandler(String response) {
        // Both fields are reset first, so a value from an earlier response on this thread is not
        // left beside the new one.
        root = null;
        asyncError = null;
        try {
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response))).getDocumentElement();
            if ("Error".equals(element.getTagName())) {
                // If Code is absent or not numeric, parseInt throws, and the catch below records
                // that exception's message with code -1 instead of the server text.
                asyncError = new AsyncError(element.getTextContent(), Integer.parseInt(element.getAttribute("Code")));
                return false;
            }
            root = element;
            return true;
        } catch (Exception ex) {
            asyncError = new AsyncError(ex.getMessage(), -1, ex);
            return false;
        }
    }
}
