/*
 * Finds DOM elements by a dotted tag path relative to a root. selectElements gathers the root and
 * its descendants whose tag is the path's last name. It keeps those whose chain of ancestors
 * spells the path; selectSingleElement takes the first of these.
 */
package com.mg.usercentersdk.util.mix;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * 按点分路径 "A.B.C" 选元素: B 的子元素 C, B 是 A 的子元素, A 是根元素的任意后代;
 * includeSelf 为 true (默认) 时 A 也可以是根元素本身。结果按文档顺序。
 */
public class XmlElementSelector {

    private Element root;
    private boolean includeSelf;

    public XmlElementSelector(Element root) {
        this(root, true);
    }

    public XmlElementSelector(Element root, boolean includeSelf) {
        this.root = root;
        this.includeSelf = includeSelf;
    }

    /**
     * 文档顺序中的第一个, 没有时为 null。
     */
    public Element selectSingleElement(String path) {
        ArrayList<Element> elements = selectElements(path);
        return elements.isEmpty() ? null : elements.get(0);
    }

    public ArrayList<Element> selectElements(String path) {
        String[] names = path.split("\\.");
        ArrayList<Element> result = new ArrayList<>();
        if (matches(root, names)) {
            result.add(root);
        }
        // getElementsByTagName lists only descendants, in document order. Adding the root first
        // therefore keeps the whole result in document order.
        NodeList candidates = root.getElementsByTagName(names[names.length - 1]);
        for (int i = 0; i < candidates.getLength(); i++) {
            Element element = (Element) candidates.item(i);
            if (matches(element, names)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * 从 element 向上逐级对照路径的各段; 走到根元素时只有第一段可以落在它上面 (且需 includeSelf)。
     */
    private boolean matches(Element element, String[] names) {
        Node node = element;
        // Take "A.B.C" and a C element whose parent B sits under root A. C and B both match and
        // the walk moves up; A is the root at i 0, so the result is includeSelf. If B were the
        // root, i would be 1 there and the match would fail.
        for (int i = names.length - 1; i >= 0; i--) {
            if (!(node instanceof Element) || !names[i].equals(((Element) node).getTagName())) {
                return false;
            }
            if (node == root) {
                return i == 0 && includeSelf;
            }
            node = node.getParentNode();
        }
        return true;
    }
}
