/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes PlatformData as XPlatform XML, for the tx package (the stand-in's own, not an X-API class).
 */
public class PlatformXml {
    private static final String NAMESPACE = "http://www.tobesoft.com/platform/Dataset";
    private static final List TYPES = Arrays.asList(new String[] {"undefined", null, "string", "int", "boolean", "long",
            "float", "double", "bigdecimal", null, null, "datetime", "blob"});
    private static final List ROW_TYPES = Arrays.asList(new String[] {"normal", "insert", "update", "delete"});

    public static PlatformData read(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        PlatformData data = new PlatformData();
        for (Iterator it = children(root, "Parameters", "Parameter").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            int type = type(e.getAttribute("type"));
            data.addVariable(new Variable(e.getAttribute("id"), type, value(type, e)));
        }
        for (Iterator it = children(root, "Dataset").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            DataSet dataSet = new DataSet(e.getAttribute("id"));
            for (Iterator c = children(e, "ColumnInfo", "Column").iterator(); c.hasNext();) {
                Element column = (Element) c.next();
                dataSet.addColumn(column.getAttribute("id"), type(column.getAttribute("type")));
            }
            for (Iterator r = children(e, "Rows", "Row").iterator(); r.hasNext();) {
                Element rowElement = (Element) r.next();
                DataSet.Row row = new DataSet.Row();
                row.type = Math.max(0, ROW_TYPES.indexOf(rowElement.getAttribute("type")));
                readCols(dataSet, rowElement, row.values);
                List org = children(rowElement, "OrgRow");
                if (!org.isEmpty()) {
                    row.saved = new HashMap();
                    readCols(dataSet, (Element) org.get(0), row.saved);
                }
                (row.type == 3 ? dataSet.removedRows : dataSet.rows).add(row);
            }
            data.addDataSet(dataSet);
        }
        return data;
    }

    private static void readCols(DataSet dataSet, Element row, Map values) {
        for (Iterator it = children(row, "Col").iterator(); it.hasNext();) {
            Element col = (Element) it.next();
            String name = col.getAttribute("id");
            for (int i = 0; i < dataSet.getColumnCount(); i++) {
                if (dataSet.getColumn(i).name.equals(name)) {
                    values.put(name, value(dataSet.getColumn(i).type, col));
                }
            }
        }
    }

    private static Object value(int type, Element e) {
        String text = e.getTextContent();
        if (type == 2 || type == 0 || type == 11 || type == 12) {
            return text;
        } else if (text.trim().length() == 0) {
            return null;
        } else if (type == 3) {
            return Integer.valueOf(text.trim());
        } else if (type == 4) {
            return Boolean.valueOf(text.trim());
        } else if (type == 5) {
            return Long.valueOf(text.trim());
        } else if (type == 8) {
            return new BigDecimal(text.trim());
        }
        return Double.valueOf(text.trim());
    }

    private static int type(String name) {
        return Math.max(0, TYPES.indexOf(name.toLowerCase()));
    }

    /** @return the tag elements inside each group element of parent */
    private static List children(Element parent, String group, String tag) {
        List list = new ArrayList();
        for (Iterator it = children(parent, group).iterator(); it.hasNext();) {
            list.addAll(children((Element) it.next(), tag));
        }
        return list;
    }

    private static List children(Element parent, String tag) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                list.add(n);
            }
        }
        return list;
    }

    public static void write(PlatformData data, OutputStream out) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = add(doc, doc, "Root");
        root.setAttribute("ver", "4000");
        Element parameters = add(doc, root, "Parameters");
        for (Iterator it = data.getVariableList().variables.values().iterator(); it.hasNext();) {
            Variable variable = (Variable) it.next();
            Element e = add(doc, parameters, "Parameter");
            e.setAttribute("id", variable.name);
            e.setAttribute("type", (String) TYPES.get(variable.type));
            if (variable.value != null) {
                e.setTextContent(String.valueOf(variable.value));
            }
        }
        for (int i = 0; i < data.getDataSetList().size(); i++) {
            DataSet dataSet = data.getDataSetList().get(i);
            Element e = add(doc, root, "Dataset");
            e.setAttribute("id", dataSet.getName());
            Element columns = add(doc, e, "ColumnInfo");
            for (int c = 0; c < dataSet.getColumnCount(); c++) {
                Element column = add(doc, columns, "Column");
                column.setAttribute("id", dataSet.getColumn(c).name);
                column.setAttribute("type", (String) TYPES.get(dataSet.getColumn(c).type));
            }
            Element rows = add(doc, e, "Rows");
            for (int r = 0; r < dataSet.getRowCount(); r++) {
                Element row = add(doc, rows, "Row");
                for (int c = 0; c < dataSet.getColumnCount(); c++) {
                    Object value = dataSet.getObject(r, c);
                    if (value != null) {
                        Element col = add(doc, row, "Col");
                        col.setAttribute("id", dataSet.getColumn(c).name);
                        col.setTextContent(String.valueOf(value));
                    }
                }
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    private static Element add(Document doc, Node parent, String tag) {
        return (Element) parent.appendChild(doc.createElementNS(NAMESPACE, tag));
    }
}
