/*
 * Loads database and admin settings from a classpath properties resource, and builds a pooled
 * DataSource from them, with a plain DriverManager connection as the fallback. It also copies bean
 * values between entity classes by matching getter and setter names through reflection, and
 * unmarshals lowercased XML strings into JAXB entities. It builds SQL condition fragments and
 * turns Integer entries of a query-condition map into SDK enum constants by ordinal. The static
 * properties and dataSource fields are shared, and both are filled lazily under the class lock.
 * getDataSource works only because initProperties first copies the jdbc.* values under the key
 * names that BasicDataSourceFactory reads.
 */
package com.galnovex.bpm.helper;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.entity.Application;
import cn.gov.customs.casp.sdk.h4a.entity.RolesOfUser;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;

import com.galnovex.bpm.helper.entity.Role;
import com.galnovex.bpm.helper.entity.Viewapplications;
import com.galnovex.bpm.utils.ClassUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HGHelper {
    /**
     * Key prefix only: getChiefAdminViewAndAppCodes appends a numeric suffix such as 0, 1, 2
     * before looking it up.
     */
    private static final String KEY_hg_chief_admin_view_code = "hg.chief.admin.view.code";

    /**
     * Key prefix paired with the one above; the same suffix links an app-codes entry to its
     * view-code entry.
     */
    private static final String KEY_hg_chief_admin_app_codes = "hg.chief.admin.app.codes";

    /**
     * Shared by every accessor in the class; initProperties loads it again whenever it is null or
     * empty.
     */
    private static Properties properties = null;

    /**
     * Built once from the loaded properties and then reused; it stays null after a failed build,
     * so the next call tries again.
     */
    private static DataSource dataSource = null;

    /**
     * Synchronized, so callers arriving together load the resource only once. The field is
     * assigned before the try block, so this never returns null. If loading throws, the error is
     * logged and the empty or partly filled Properties is returned.
     */
    private static synchronized Properties initProperties() {
        if (properties == null || properties.isEmpty()) {
            properties = new Properties();
            try {

                // With a leading slash, Class.getResourceAsStream resolves from the classpath
                // root; the class-loader lookup is tried only when this returns null.
                InputStream is=HGHelper.class.getResourceAsStream("/haiguan.properties");
                if(is==null){
                    is=HGHelper.class.getClassLoader().getResourceAsStream("/haiguan.properties");
                }
                properties.load(is);
                String sDBDriver= properties.getProperty("jdbc.driver");
                String sConnection=properties.getProperty("jdbc.url");
                String sUser= properties.getProperty("jdbc.username");
                String sPassword= properties.getProperty("jdbc.password");
                // Copies the jdbc.* values under driverClassName, url, username and password, the
                // names BasicDataSourceFactory reads, so this same object can be passed to it
                // unchanged.
                properties.setProperty("driverClassName", sDBDriver);
                properties.setProperty("url", sConnection);
                properties.setProperty("username",sUser);
                properties.setProperty("password",sPassword );
                // Logs both classpath root URLs, which shows where the resource was searched for.
                LoggerFactory.getLogger(HGHelper.class).info("HGHelper URL:"+HGHelper.class.getResource("/"));
                LoggerFactory.getLogger(HGHelper.class).info("HGHelper ClassLoader URL:"+HGHelper.class.getClassLoader().getResource("/"));

            } catch (Exception e) {
                LoggerFactory.getLogger(HGHelper.class).error("HGHelper URL:"+HGHelper.class.getResource("/"),e);
                LoggerFactory.getLogger(HGHelper.class).error("HGHelper ClassLoader URL:"+HGHelper.class.getClassLoader().getResource("/"),e);
            }
        }
        return properties;
    }

    public static Properties getProperties() {
        return initProperties();
    }

    /**
     * Creates the pool on the first call while holding the class lock, so only one pool is ever
     * stored. Any failure is logged and null is returned.
     */
    public static DataSource getDataSource() {
        try {
            synchronized (HGHelper.class) {
                if (dataSource == null)
                    dataSource = BasicDataSourceFactory.createDataSource(getProperties());
                return dataSource;
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * Tries the pool first. If the pool is null or its getConnection fails, the exception is
     * logged and a direct connection is opened from the raw jdbc.* values. Returns null when both
     * routes fail. The caller owns the connection and must close it, for example with close(rs,
     * stmt, conn).
     */
    public static Connection getConnection() {
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
        } catch (Exception e) {
            LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
        }
        if (conn == null) {
            try{
                Properties p=getProperties();
                String sDBDriver= p.getProperty("jdbc.driver");
                String sConnection=p.getProperty("jdbc.url");
                String sUser= p.getProperty("jdbc.username");
                String sPassword= p.getProperty("jdbc.password");
                // Loading and instantiating the driver class makes it register with DriverManager
                // before the connect call below.
                Class.forName(sDBDriver).newInstance();
                conn = DriverManager.getConnection(sConnection,sUser, sPassword);
            }catch(Exception e){
                LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            }
        }

        return conn;
    }

    /**
     * Closes in the reverse of the order the objects were opened. Each close has its own try, so a
     * failure on the result set still lets the statement and connection close. Null arguments are
     * skipped.
     */
    public static void close(ResultSet rs, Statement stmt, Connection conn) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            }
        }
    }

    /**
     * Closes the arguments in the order given and skips null entries. A null array, which is
     * possible only through an explicit null argument, returns at once. A failing close is logged
     * and does not stop the others.
     */
    public static void close(AutoCloseable... closeables) {
        if (closeables == null)
            return;
        for (AutoCloseable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
                }
            }
        }
    }

    /**
     * 是否使用海关私有底层表数据
     *
     * @return
     */
    public static boolean useHGTempData() {
        // Reads use.template.data. A Boolean value is used as is. A String counts as true only
        // when it equals "true", ignoring case. A missing key or any other type gives false.
        boolean temp = false;
        Properties p = getProperties();
        if (p != null) {
            Object obj = p.get("use.template.data");
            if (obj instanceof Boolean)
                temp = (Boolean) obj;
            else if (obj instanceof String)
                temp = Boolean.parseBoolean((String) obj);
        }
        return temp;
    }

    /**
     * Copies each public getter of the helper entity to the SDK Application through the setter of
     * the same suffix whose parameter type equals the getter's return type; for example, getName()
     * returning String goes to setName(String). A getter with no such setter, such as getClass,
     * throws NoSuchMethodException, which is logged and skipped.
     */
    public static Application changeApplication(com.galnovex.bpm.helper.entity.Application app) {
        Application result = new Application();
        // A null source gives an empty Application, never null.
        if (app == null)
            return result;
        Class<Application> clazz = Application.class;

        Method[] ms = com.galnovex.bpm.helper.entity.Application.class.getMethods();
        for (Method m : ms) {
            String name = m.getName();
            // getViewapplications is left out of the reflective loop because the entity holds a
            // Viewapplications wrapper while the SDK setter takes the wrapper's inner value; it is
            // handled after the loop.
            if (name.startsWith("get") && !name.equals("getViewapplications")) {
                try {
                    Method setM = clazz.getMethod(name.replaceFirst("get", "set"),
                            m.getReturnType());
                    setM.invoke(result, m.invoke(app));
                } catch (Exception e) {
                    LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
                }
            }
        }
        Viewapplications vas = app.getViewapplications();
        if (vas != null) {
            result.setViewapplications(vas.getViewapplication());
        }

        return result;
    }

    /**
     * Copies Role into RolesOfUser by the same getter-to-setter matching as changeApplication,
     * with no getters left out. A getter that has no matching setter is logged and skipped. A null
     * role gives an empty RolesOfUser.
     */
    public static RolesOfUser changeRole(Role role) {
        RolesOfUser rou = new RolesOfUser();
        if (role == null)
            return rou;
        Class<RolesOfUser> clazz = RolesOfUser.class;

        Method[] ms = Role.class.getMethods();
        for (Method m : ms) {
            String name = m.getName();

            if (name.startsWith("get")) {
                try {
                    Method setM = clazz.getMethod(name.replaceFirst("get", "set"),
                            m.getReturnType());
                    setM.invoke(rou, m.invoke(role));
                } catch (Exception e) {
                    LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
                }
            }
        }
        return rou;
    }

    /**
     * Copies values from the parent's runtime class into the child in place and returns the same
     * child. If either argument is null, the child is returned untouched. The setter must take
     * exactly the getter's return type, so setInteger(Integer) does not match a getter returning
     * int.
     */
    public static <P, C extends P> C changeParentToChild(P parent, C child) {
        if (parent == null || child == null)
            return child;
        Class<?> parent_clazz = parent.getClass();
        Class<?> child_clazz = child.getClass();

        Method[] ms = parent_clazz.getMethods();
        for (Method m : ms) {
            String name = m.getName();
            if (name.startsWith("get")) {
                try {
                    Method setM = child_clazz.getMethod(name.replaceFirst("get", "set"),
                            m.getReturnType());
                    setM.invoke(child, m.invoke(parent));
                } catch (Exception e) {
                    LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
                }
            }
        }
        return child;
    }

    /**
     * Returns null for empty input. It returns a JAXB instance when the transformed text starts
     * with the lowercased starts value and unmarshals. When the prefix does not match or
     * unmarshalling fails, it returns a fresh instance from ClassUtils.newInstance. Element text
     * is lowercased too, so entity values come back in lowercase.
     */
    public static <T> T getEntity(String xmlStr, String starts, Class<T> clazz) {
        if (StringUtils.isEmpty(xmlStr))
            return null;
        // Lowercases the whole XML and turns every colon into an underscore, so prefixed names
        // become plain ones: "<ns:Name>" becomes "<ns_name>". The JAXB mapping of clazz must
        // therefore use these lowercased, underscored names.
        xmlStr = xmlStr.toLowerCase().replace(":", "_");
        if (xmlStr.startsWith(starts.toLowerCase())) {
            // Renames every "xmlns", so "xmlns_ns=" becomes "uri_ns=" and a default "xmlns="
            // becomes "uri="; the parser then sees no namespace declarations at all.
            xmlStr = xmlStr.replace("xmlns", "uri");
            try {
                return (T) JAXBContext.newInstance(clazz).createUnmarshaller()
                        .unmarshal(new StringReader(xmlStr));
            } catch (Exception e) {
                LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
            }
        }
        return (T) ClassUtils.newInstance(clazz);
    }

    /**
     * Uses the same lowercasing and colon rewriting as the single-entity version, but keeps
     * "xmlns". It parses the text into a DOM and takes every descendant element named tagName in
     * lowercase, in document order. Each one is serialized alone and unmarshalled into clazz. An
     * element that fails is logged and left out, and the rest are kept. Empty input, a prefix
     * mismatch, no matching element or a parse error each give an empty list.
     */
    public static <T extends Serializable> List<T> getEntity(String xmlStr, String starts,
                                                             String tagName, Class<T> clazz) {
        if (StringUtils.isEmpty(xmlStr))
            return new ArrayList<T>(0);
        xmlStr = xmlStr.toLowerCase().replace(":", "_");
        if (xmlStr.startsWith(starts.toLowerCase())) {
            try {
                StringReader sr = new StringReader(xmlStr);
                InputSource is = new InputSource(sr);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                final Document doc = builder.parse(is);
                Element elementXmlAny = doc.getDocumentElement();
                NodeList nodes = elementXmlAny.getElementsByTagName(tagName.toLowerCase());
                int len = nodes == null ? 0 : nodes.getLength();
                if (len > 0) {
                    // The identity transformer is created once and reused for every matched node
                    // in the loop below.
                    Transformer t = TransformerFactory.newInstance().newTransformer();

                    List<T> list = new ArrayList<T>(len);
                    for (int i = 0; i < len; i++) {
                        Node node = nodes.item(i);
                        StringWriter w = new StringWriter();
                        Result result = new StreamResult(w);
                        try {
                            t.transform(new DOMSource(node), result);
                            String xml = w.getBuffer().toString();
                            // The time printed to standard output covers creating the JAXB context
                            // and unmarshalling one element.
                            long start=System.currentTimeMillis();
                            list.add((T) JAXBContext.newInstance(clazz).createUnmarshaller()
                                    .unmarshal(new StringReader(xml)));
                            long end =System.currentTimeMillis();
                            System.out.println("b-a ms:"+(end-start));
                        } catch (Exception e) {
                            LoggerFactory.getLogger(HGHelper.class).error(e.getMessage(),e);
                        }finally {
                            w.close();
                        }

                    }
                    return list;
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(HGHelper.class).error("处理sql结果异常！",e);
            }
        }
        return new ArrayList<T>(0);
    }

    /**
     * When category equals noneCategory, the fragment only requires the column to be non-null.
     * Otherwise it compares case-insensitively, with SQL lower() on the column and Java
     * toLowerCase on the value. For example, value "O'Brien", field "name", category 1 and
     * noneCategory 0 give " lower(name) = 'o''brien' ". A null or empty value compares with ''.
     * sqlField is inserted verbatim. The spaces on both sides let fragments be joined directly.
     */
    public static String getCondition(String value, String sqlField, int category, int noneCategory) {
        StringBuilder sql = new StringBuilder();
        if (category == noneCategory) {
            sql.append(" ").append(sqlField).append(" is not null").append(" ");
        } else {
            if ((value == null) || (value.equals(""))) {
                sql.append(" ").append("lower(").append(sqlField).append(") = ''").append(" ");
            } else {
                // single quotes are doubled so the value stays inside the SQL literal
                sql.append(" ").append("lower(").append(sqlField).append(") = '").append(value.toLowerCase().replace("'", "''")).append("'").append(" ");
            }
        }
        return sql.toString();
    }

    /**
     * The three accessors below return the raw comma-separated property string, or null when the
     * key is absent; getArrayValues splits it.
     */
    public static String getChiefAdminRoleCodes() {
        return getPropertyValue("hg.chief.admin.role.codes");
    }

    public static String getGeneralAdminViewCodes() {
        return getPropertyValue("hg.general.admin.view.codes");
    }

    public static String getFilterRoleCodes() {
        return getPropertyValue("hg.filter.role.codes");
    }

    /**
     * Scans numbered pairs from suffix 0 upward and stops at the first index whose app codes are
     * missing or empty, so a gap ends the scan. A pair with an empty view code is skipped, but the
     * scan goes on. The map key is the whole unsplit app-codes string, so app.codes0=A,B with
     * view.code0=V1,V2 gives {"A,B": ["V1","V2"]}. A repeated app-codes string is overwritten by
     * the later index.
     */
    public static Map<String, String[]> getChiefAdminViewAndAppCodes() {
        Map<String, String[]> map = new HashMap<String, String[]>(8);
        int i = 0;
        String appCodes = getPropertyValue(KEY_hg_chief_admin_app_codes + i);
        String viewCode = getPropertyValue(KEY_hg_chief_admin_view_code + i);
        while (appCodes != null && !appCodes.equals("")) {
            if (viewCode != null && !viewCode.equals(""))
                map.put(appCodes, viewCode.split(","));
            i++;
            viewCode = getPropertyValue(KEY_hg_chief_admin_view_code + i);
            appCodes = getPropertyValue(KEY_hg_chief_admin_app_codes + i);

        }

        return map;
    }

    /**
     * Null or "" gives an empty array. String.split drops trailing empty items and trims nothing,
     * so "a, b," gives ["a", " b"].
     */
    public static String[] getArrayValues(String values) {
        if (isBlank(values))
            return new String[0];
        return values.split(",");
    }

    /**
     * Uses Properties.get rather than getProperty, so a missing key gives null and no default
     * properties are consulted.
     */
    private static String getPropertyValue(String key) {
        String value = null;
        Properties p = getProperties();
        if (p != null)
            value = (String) p.get(key);
        return value;
    }

    /**
     * Only null and "" count as blank; whitespace such as " " does not.
     */
    public static boolean isBlank(String str) {
        if (str == null || str.equals(""))
            return true;
        else
            return false;
    }

    /**
     * 根据key取QueryCondition的Object
     *
     * @param qc
     * @param key
     * @return
     */
    public static Object getQueryCondition(Map<String, Object> qc, String key) {
        // A null map, a missing key or a key mapped to null all give null.
        if (qc == null || !qc.containsKey(key))
            return null;
        return qc.get(key);
    }

    /**
     * This is the pattern every enum selector below follows. The default depends on whether the
     * value is blank: ViewCode, or None when blank. An Integer stored under key then overrides the
     * default by ordinal when it is below the number of constants; for example, 2 picks the third
     * constant. Values that are not Integers are ignored.
     */
    public static ViewCategory getViewCategory(String viewValue, Map<String, Object> queryConditions, String key) {
        ViewCategory category = ViewCategory.ViewCode;
        if (isBlank(viewValue)) {
            category = ViewCategory.None;
        }
        Object vc = getQueryCondition(queryConditions, key);
        if (vc instanceof Integer) {
            int index = (Integer) vc;
            if (index < ViewCategory.values().length)
                category = ViewCategory.values()[index];
        }
        return category;
    }

    /**
     * Defaults to Guid, or None when value is blank; a valid Integer ordinal under key overrides
     * it.
     */
    public static AccreditCategory getAccreditCategory(String value, Map<String, Object> queryConditions, String key) {
        AccreditCategory category = AccreditCategory.Guid;
        if (isBlank(value)) {
            category = AccreditCategory.None;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < AccreditCategory.values().length)
                category = AccreditCategory.values()[index];
        }
        return category;
    }

    /**
     * Returns the ogu package's OrganizationCategory: ORG_GUID by default, NONE for a blank
     * orgValue, unless a valid Integer ordinal under key overrides it.
     */
    public static OrganizationCategory getOrgCategory(String orgValue, Map<String, Object> queryConditions, String key) {
        OrganizationCategory orgCategory = OrganizationCategory.ORG_GUID;
        if (isBlank(orgValue)) {
            orgCategory = OrganizationCategory.NONE;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < OrganizationCategory.values().length)
                orgCategory = OrganizationCategory.values()[index];
        }
        return orgCategory;
    }

    /**
     * Same rule as getOrgCategory, but returns the accredit package's OrganizationCategory, a
     * separate enum type.
     */
    public static cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory getAccreditOrgCategory(
            String orgValue, Map<String, Object> queryConditions, String key) {
        cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.ORG_GUID;
        if (isBlank(orgValue)) {
            orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.NONE;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.values().length)
                orgCategory = cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory.values()[index];
        }
        return orgCategory;
    }

    /**
     * There is no value argument, so the default is always All, unless a valid Integer ordinal
     * under key overrides it.
     */
    public static ListObjectCategories getListObjectCategories(Map<String, Object> queryConditions, String key) {
        ListObjectCategories loc = ListObjectCategories.All;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < ListObjectCategories.values().length)
                loc = ListObjectCategories.values()[index];

        }
        return loc;
    }

    /**
     * Defaults to Common; a valid Integer ordinal under key overrides it.
     */
    public static ObjectStatusCategories getObjectStatusCategories(Map<String, Object> queryConditions, String key) {
        ObjectStatusCategories osc = ObjectStatusCategories.Common;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < ObjectStatusCategories.values().length)
                osc = ObjectStatusCategories.values()[index];
        }
        return osc;
    }

    /**
     * Defaults to GROUP_GUID, or NONE when groupValue is blank; a valid Integer ordinal under key
     * overrides it.
     */
    public static GroupCategory getGroupCategory(String groupValue, Map<String, Object> queryConditions, String key) {
        GroupCategory category = GroupCategory.GROUP_GUID;
        if (isBlank(groupValue)) {
            category = GroupCategory.NONE;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < GroupCategory.values().length)
                category = GroupCategory.values()[index];
        }
        return category;
    }

    /**
     * Defaults to All; a valid Integer ordinal under key overrides it.
     */
    public static RoleCategories getRoleCategories(Map<String, Object> queryConditions, String key) {
        RoleCategories rc = RoleCategories.All;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < RoleCategories.values().length)
                rc = RoleCategories.values()[index];
        }
        return rc;
    }

    /**
     * Defaults to All; a valid Integer ordinal under key overrides it.
     */
    public static DelegationCategories getDelegationCategories(Map<String, Object> queryConditions, String key) {
        DelegationCategories dc = DelegationCategories.All;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < DelegationCategories.values().length)
                dc = DelegationCategories.values()[index];
        }
        return dc;
    }

    /**
     * Returns the accredit package's UserCategory: USER_IDENTITY by default, NONE for a blank
     * value, unless an Integer ordinal under key overrides it.
     */
    public static UserCategory getUserCategory(String value, Map<String, Object> queryConditions, String key) {
        UserCategory uc = UserCategory.USER_IDENTITY;
        if (isBlank(value)) {
            uc = UserCategory.NONE;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < UserCategory.values().length)
                uc = UserCategory.values()[index];
        }
        return uc;
    }

    /**
     * Returns the ogu package's UserCategory: USER_IDENTITY, or NONE when value is blank, unless
     * an Integer ordinal under key overrides it.
     */
    public static cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory getUserCategory2(String value, Map<String, Object> queryConditions, String key) {
        cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.USER_IDENTITY;
        if (isBlank(value)) {
            uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.NONE;
        }
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer) {
            int index = (Integer) obj;
            if (index < UserCategory.values().length)
                uc = cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory.values()[index];
        }
        return uc;
    }

    /**
     * Defaults to 1. A non-negative Integer, zero included, replaces it; negative numbers and
     * other types are ignored.
     */
    public static int getOrgDepth(Map<String, Object> queryConditions, String key) {
        int depth = 1;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer && ((Integer) obj) >= 0) {
            depth = (Integer) obj;
        }
        return depth;
    }

    /**
     * The value under key is cast to String, so a value of another type throws ClassCastException.
     * A null or "" result becomes "", so callers never get null.
     */
    public static String getOrgRank(Map<String, Object> queryConditions, String key) {
        String orgRank = (String) getQueryCondition(queryConditions, key);
        if (isBlank(orgRank)) {
            orgRank = "";
        }
        return orgRank;
    }

    /**
     * Same rule as getOrgRank: a String cast, with null or "" turned into "".
     */
    public static String getUserRank(Map<String, Object> queryConditions, String key) {
        String userRank = (String) getQueryCondition(queryConditions, key);
        if (isBlank(userRank)) {
            userRank = "";
        }
        return userRank;
    }

    /**
     * Same rule as getOrgRank: a String cast, with null or "" turned into "".
     */
    public static String getOrgType(Map<String, Object> queryConditions, String key) {
        String orgType = (String) getQueryCondition(queryConditions, key);
        if (isBlank(orgType)) {
            orgType = "";
        }
        return orgType;
    }

    /**
     * Defaults to 0. Only a non-negative Integer replaces it, so the result is never negative.
     */
    public static int getOrgClass(Map<String, Object> queryConditions, String key) {
        int orgClass = 0;
        Object obj = getQueryCondition(queryConditions, key);
        if (obj instanceof Integer && ((Integer) obj) >= 0) {
            orgClass = (Integer) obj;
        }
        return orgClass;
    }
}
