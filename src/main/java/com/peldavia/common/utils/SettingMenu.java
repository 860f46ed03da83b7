/*
 * Builds a settings-menu model from an XML document. getSettingsFromXml opens its input through
 * getVersionFile, which picks a file in the app's private files directory whose name carries a
 * version range that contains a fixed value; when none matches, it falls back to the bundled asset
 * of the requested name. The parsed document supplies the menu name and version bounds, then one
 * SettingSubMenu per submenu element with its fields, then the dropdown fieldsets that dropdown
 * fields refer to by name. Display texts pass through LanguageLoaderSingleton before being stored,
 * while the version strings, the unit reference and the fieldset values are kept raw.
 */
package com.peldavia.common.utils;

import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.DropDownfieldsets;
import com.peldavia.model.entities.DropDownfieldsetsFields;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingMenu {

    public String menuName;
    public String VersionMin;
    public String VersionMax;
    /**
     * Starts as an empty list so callers get a list even when parsing fails; getSettingsFromXml
     * replaces it with its own list once the first submenu is read.
     */
    public ArrayList<SettingSubMenu> arraySettingSubMenu = new ArrayList<>();
    /**
     * Stays null until every submenu and fieldset has parsed, since getSettingsFromXml assigns it
     * only at the very end.
     */
    public ArrayList<DropDownfieldsets> arrayDropDownfieldsets;

    /**
     * @return the menuName
     */
    public String getMenuName() {
        return menuName;
    }

    /**
     * @return the VersionMin
     */
    public String getVersionMin() {
        return VersionMin;
    }

    /**
     * @param versionMin the VersionMin to set
     */
    public void setVersionMin(String versionMin) {
        VersionMin = versionMin;
    }

    /**
     * @return the VersionMax
     */
    public String getVersionMax() {
        return VersionMax;
    }

    /**
     * @param versionMax the VersionMax to set
     */
    public void setVersionMax(String versionMax) {
        VersionMax = versionMax;
    }

    /**
     * @return the array submenu
     */
    public ArrayList<SettingSubMenu> getArraySettingSubMenu() {
        return arraySettingSubMenu;
    }

    /**
     * @param arraySettingSubMenu the submenus to set
     */
    public void setArraySettingSubMenu(
            ArrayList<SettingSubMenu> arraySettingSubMenu) {
        this.arraySettingSubMenu = arraySettingSubMenu;
    }

    /**
     * Returns a stream on the first file in context.getFilesDir() that the filter accepts. It
     * returns null after logging when nothing matches, when the directory can't be listed or when
     * any step throws. The caller owns the stream and must close it. File.listFiles gives no
     * guaranteed order, so with several matches any one of them may be chosen.
     */
    public static InputStream getVersionFile(Context context, final String file) {

        try {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    //First split the name without the extension
                    String[] splittedFileName = name.split("\\.");
                    String[] splittedVersions = splittedFileName[0].split("-");

                    //Now split the file for the firmware
                    String[] splittedFileForFw = file.split("\\.");
                    // Requires exactly three dash-separated parts, and both bounds are inclusive;
                    // the prefix test uses startsWith, so a requested base of set would also
                    // accept names beginning with setup.
                    if (splittedVersions[0].startsWith(splittedFileForFw[0]) && splittedVersions.length == 3) {
                        // A non-numeric bound throws NumberFormatException out of listFiles, and
                        // the outer catch turns that into a null return.
                        double minVersion = Double.parseDouble(splittedVersions[1]);
                        double maxVersion = Double.parseDouble(splittedVersions[2]);
                        // The compared value is fixed and parses to 615.0, so leading zeros in the
                        // file-name bounds make no difference.
                        double currentFwVersion = Double.parseDouble("0615");
                        return ((currentFwVersion >= minVersion) && (currentFwVersion <= maxVersion));
                    } else {
                        return false;
                    }
                }
            };

            File dir = context.getFilesDir();
            File fileVersionFile[] = dir.listFiles(filter);
            // An empty match array throws here and lands in the catch, which is how the absence of
            // a versioned file becomes null.
            return new FileInputStream(fileVersionFile[0]);
        } catch (Exception e) {
            Logs.getInstance().createLog("An error occured reading setup xml file " + file, TimeUtils.getNow());
            return null;
        }
    }

    /**
     * Never returns null: on any exception it prints the stack trace and returns the menu with
     * whatever was set before the failure.
     */
    public static SettingMenu getSettingsFromXml(Context mContext, String versionFile) {
        SettingMenu settingMenu = new SettingMenu();
        try {
            InputStream inputStream = getVersionFile(mContext, versionFile);
            if (inputStream == null) {
                // Falls back to the bundled asset with exactly the requested name; if that is
                // missing too, open throws and the menu stays empty.
                inputStream = mContext.getResources().getAssets().open(versionFile);
            }
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(inputStream);

            // Merges adjacent text nodes so later text reads see one node per run of text.
            doc.getDocumentElement().normalize();

            //menu version details
            Node mainNode = doc.getElementsByTagName("version").item(0);
            Node nodeVersionMin = mainNode.getAttributes().getNamedItem("min");
            Node nodeVersionMax = mainNode.getAttributes().getNamedItem("max");
            Node nodeMenuName = doc.getElementsByTagName("menu").item(0).getAttributes().getNamedItem("txtid");
            settingMenu.menuName = nodeMenuName.getNodeValue();

            String versions = "min:" + nodeVersionMin.getNodeValue() + "max:" + nodeVersionMax.getNodeValue();
            settingMenu.setVersionMax(String.valueOf(nodeVersionMax.getNodeValue()));
            settingMenu.setVersionMin(String.valueOf(nodeVersionMin.getNodeValue()));

            // getElementsByTagName searches the whole document, so submenu elements at any depth
            // are taken in document order.
            NodeList nList = doc.getElementsByTagName("submenu");
            ArrayList<SettingSubMenu> settingSubMenuTmp = new ArrayList<>();

            for (int temp = 0; temp < nList.getLength(); temp++) {

                SettingSubMenu addSubMenu = new SettingSubMenu();

                Node nNode = nList.item(temp);
                Node name = nNode.getAttributes().getNamedItem("name");
                // txtid is required on each submenu, and the translated text is stored rather than
                // the key.
                addSubMenu.setTxtId(LanguageLoaderSingleton.getStringFromLanguage(nNode.getAttributes().getNamedItem("txtid").getNodeValue()));

                if (nNode instanceof Element) {
                    Element eElement = (Element) nNode;
                    // Collects field elements at any depth below this submenu, in document order.
                    NodeList nSubNode = eElement.getElementsByTagName("field");

                    ArrayList<SettingSubMenuField> array = new ArrayList<>();

                    for (int SubTemp = 0; SubTemp < nSubNode.getLength(); SubTemp++) {
                        Node nSubChild = nSubNode.item(SubTemp);
                        SettingSubMenuField settingSubMenuField = new SettingSubMenuField();

                        Node txtId = nSubChild.getAttributes().getNamedItem("txtid");
                        Node helpTxTId = nSubChild.getAttributes().getNamedItem("helptxtid");
                        Node nType = nSubChild.getAttributes().getNamedItem("type");

                        Node nUpdDependency = nSubChild.getAttributes().getNamedItem("udpdependency");
                        Node nUdpDependencyValue = nSubChild.getAttributes().getNamedItem("udpdependencyvalue");
                        Node nReadOnlyValue = nSubChild.getAttributes().getNamedItem("readonly");

                        Node nInterval = nSubChild.getAttributes().getNamedItem("interval");
                        Node nAuth = nSubChild.getAttributes().getNamedItem("auth");
                        Node nUrl = nSubChild.getAttributes().getNamedItem("url");
                        Node nParent = nSubChild.getAttributes().getNamedItem("parent");
                        // The optional attributes parent, url, auth, readonly, interval and udp
                        // default to an empty string, while info below defaults to null.
                        if (nParent != null) {
                            settingSubMenuField.setParent(nParent.getNodeValue());
                        } else {
                            settingSubMenuField.setParent("");
                        }
                        if (nUrl != null) {
                            settingSubMenuField.setUrl(nUrl.getNodeValue());
                        } else {
                            settingSubMenuField.setUrl("");
                        }
                        if (nAuth != null) {
                            settingSubMenuField.setAuth(nAuth.getNodeValue());
                        } else {
                            settingSubMenuField.setAuth("");
                        }
                        // type is required, and so is fieldset for dropdown fields; the fieldset
                        // value is the name of a fieldset element parsed further down.
                        if (nType.getNodeValue().equals("dropdown")) {
                            Node nnfsTxtId = nSubChild.getAttributes().getNamedItem("fieldset");
                            settingSubMenuField.setFieldset(nnfsTxtId.getNodeValue());
                        } else {
                            settingSubMenuField.setFieldset("");
                        }
                        if (nReadOnlyValue != null) {
                            settingSubMenuField.setReadOnly(nReadOnlyValue.getNodeValue());
                        } else {
                            settingSubMenuField.setReadOnly("");
                        }
                        if (nInterval != null) {
                            settingSubMenuField.setInterval(nInterval.getNodeValue());
                        } else {
                            settingSubMenuField.setInterval("");
                        }
                        Node fieldUnitTxt = nSubChild.getAttributes().getNamedItem("unittxt");
                        Node fieldfieldUDP = nSubChild.getAttributes().getNamedItem("udp");
                        if (fieldfieldUDP == null) {
                            settingSubMenuField.setFieldudp("");
                        } else {
                            settingSubMenuField.setFieldudp(fieldfieldUDP.getNodeValue());
                        }
                        Node nInfo = nSubChild.getAttributes().getNamedItem("info");
                        if (nInfo == null) {
                            settingSubMenuField.setInfo(null);
                        } else {
                            settingSubMenuField.setInfo(nInfo.getNodeValue());
                        }

                        // When udpdependency is present, udpdependencyvalue must be present too,
                        // otherwise getNodeValue throws and parsing stops.
                        if (nUpdDependency != null) {
                            settingSubMenuField.setUdpDependency(nUpdDependency.getNodeValue());
                            settingSubMenuField.setUdpDependencyValue(nUdpDependencyValue.getNodeValue());
                        } else {
                            settingSubMenuField.setUdpDependency("");
                            settingSubMenuField.setUdpDependencyValue("");
                        }

                        // unittxt is required on every field; the raw key is kept alongside the
                        // translation, and a translation equal to the literal text null is stored
                        // as an empty string.
                        String translatedTxt = LanguageLoaderSingleton.getStringFromLanguage(fieldUnitTxt.getNodeValue());

                        String rawTexts = fieldUnitTxt.getNodeValue();

                        if ("null".equals(translatedTxt)) {
                            translatedTxt = "";
                        }

                        settingSubMenuField.setRawUnitLangRef(rawTexts);
                        settingSubMenuField.setFieldUnitTxt(translatedTxt);
                        settingSubMenuField.setFieldsTxtId(LanguageLoaderSingleton.getStringFromLanguage(txtId.getNodeValue()));
                        settingSubMenuField.setFieldshelptxtid(LanguageLoaderSingleton.getStringFromLanguage(helpTxTId.getNodeValue(), true));
                        // An empty type attribute is stored as None; a missing one has already
                        // thrown at the dropdown check above.
                        if (SettingMenu.isNullOrEmpty(nType.getNodeValue()))
                            settingSubMenuField.setFieldstype("None");
                        else
                            settingSubMenuField.setFieldstype(nType.getNodeValue());
                        // SubTemp always equals the current list size here, so this insert
                        // appends.
                        array.add(SubTemp, settingSubMenuField);

                    }
                    array.trimToSize();
                    addSubMenu.setSettingSubMenuFields(array);
                    // Needs the submenu to have at least one child node, otherwise getFirstChild
                    // returns null and the resulting exception stops parsing.
                    System.out.println(eElement.getNodeName() + " " + eElement.getFirstChild().getNodeValue());
                }
                settingSubMenuTmp.add(temp, addSubMenu);
                settingSubMenuTmp.trimToSize();
                // The same list object is set again on each pass, so the menu always holds every
                // submenu parsed so far, which matters if a later one throws.
                settingMenu.setArraySettingSubMenu(settingSubMenuTmp);
            }
            int temp = 0, temp1 = 0;
            NodeList nListfieldsets, nListfields;
            // Also document-wide. Each fieldset needs name and type, and each of its fields needs
            // txtid and value, while a missing controllerType becomes an empty string.
            nListfieldsets = doc.getElementsByTagName("fieldset");
            ArrayList<DropDownfieldsets> arrayfieldsets = new ArrayList<DropDownfieldsets>();
            //Process fieldsets
            for (temp = 0; temp < nListfieldsets.getLength(); temp++) {
                DropDownfieldsets addDropDownfieldset = new DropDownfieldsets();
                Node fieldsetsName = nListfieldsets.item(temp).getAttributes().getNamedItem("name");
                Node fieldsetsType = nListfieldsets.item(temp).getAttributes().getNamedItem("type");
                addDropDownfieldset.setDropDownfieldsetsName(fieldsetsName.getNodeValue());
                addDropDownfieldset.setDropDownfieldsetsType(fieldsetsType.getNodeValue());
                Node nNodeFieldsets = nListfieldsets.item(temp);
                if (nNodeFieldsets instanceof Element) {
                    Element eElementfieldset = (Element) nNodeFieldsets;
                    // Gathers only the field elements nested under this fieldset, at any depth.
                    nListfields = eElementfieldset.getElementsByTagName("field");
                    ArrayList<DropDownfieldsetsFields> arrayfieldsetsFields = new ArrayList<DropDownfieldsetsFields>();

                    for (temp1 = 0; temp1 < nListfields.getLength(); temp1++) {
                        DropDownfieldsetsFields addDropDownfieldsetsFields = new DropDownfieldsetsFields();
                        Node nNodefields = nListfields.item(temp1);
                        addDropDownfieldsetsFields.setDropDownfieldsetsFieldstxtid(LanguageLoaderSingleton.getStringFromLanguage(nNodefields.getAttributes().getNamedItem("txtid").getNodeValue()));
                        addDropDownfieldsetsFields.setDropDownfieldsetsFieldsvalue(nNodefields.getAttributes().getNamedItem("value").getNodeValue());

                        Node nNodeDropDownfieldsetsFieldsType = nNodefields.getAttributes().getNamedItem("controllerType");
                        String nControllerType = "";
                        if (nNodeDropDownfieldsetsFieldsType == null) {
                            nControllerType = "";
                        } else {
                            nControllerType = nNodeDropDownfieldsetsFieldsType.getNodeValue();
                        }
                        addDropDownfieldsetsFields.setType(nControllerType);
                        // temp1 equals the list size here, so this insert appends, as does the add
                        // to arrayfieldsets below.
                        arrayfieldsetsFields.add(temp1, addDropDownfieldsetsFields);
                    }
                    addDropDownfieldset.setDropDownfieldsetsFields(arrayfieldsetsFields);
                }
                arrayfieldsets.add(temp, addDropDownfieldset);
            }
            arrayfieldsets.trimToSize();
            // Assigned only after all fieldsets have parsed, so a failure in any of them leaves
            // this list null.
            settingMenu.setArrayDropDownfieldsets(arrayfieldsets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settingMenu;
    }

    /**
     * Treats only null and the zero-length string as empty; whitespace counts as content.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || ("").equals(str);
    }

    /**
     * @return the arrayDropDownfieldsets
     * */
    public ArrayList<DropDownfieldsets> getArrayDropDownfieldsets() {
        return arrayDropDownfieldsets;
    }

    /**
     * @param arrayDropDownfieldsets the dropdown fieldsets to set
     * */
    public void setArrayDropDownfieldsets(ArrayList<DropDownfieldsets> arrayDropDownfieldsets) {
        this.arrayDropDownfieldsets = arrayDropDownfieldsets;
    }
}
