/*
 * Tests the customs directory reader against recorded service answers stored in an in-memory H2
 * database. Setup switches the helper's properties to template data, points them at that database
 * and stores one recorded answer per service table. Teardown switches the properties back and
 * drops everything. Each test checks that the reader filters the recorded rows by the call's
 * arguments.
 */
package com.galnovex.bpm.helper;

import static org.junit.Assert.assertEquals;

import cn.gov.customs.casp.sdk.h4a.entity.QueryOguByCondition;
import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customs directory read from the temporary tables (use.template.data=true), whose rows hold the recorded
 * answers of the customs services: the answers are filtered by the call's arguments.
 */
public class HGOguBeanReaderHelperTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the life of the JVM, so the
	 * reader's own connections to this URL see the tables created here.
	 */
	private static final String URL = "jdbc:h2:mem:hgtemp;DB_CLOSE_DELAY=-1";

	private static Connection conn;

	private static void insert(String sql, String... values) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are 1-based, hence i + 1, and every value is bound as a string.
			stmt.setString(i + 1, values[i]);
		}
		stmt.executeUpdate();
	}

	private static String table(String rows) {
		// Wraps the rows in the DataTable and diffgram envelope that the recorded answers carry.
		return "<DataTable><diffgr:diffgram>" + rows + "</diffgr:diffgram></DataTable>";
	}

	@BeforeClass
	public static void tempTables() throws Exception {
		// These settings are made on the object HGHelper returns and stay there until dropTables
		// resets use.template.data.
		Properties p = HGHelper.getProperties();
		p.setProperty("use.template.data", "true");
		p.setProperty("driverClassName", "org.h2.Driver");
		p.setProperty("url", URL);
		conn = DriverManager.getConnection(URL);
		conn.createStatement().execute("create table NewGetUserIdentityInfos (WcfResult clob)");
		insert("insert into NewGetUserIdentityInfos values (?)", table("<NewDataSet>"
				+ "<UserIdentityInfos><USER_GUID>U-1</USER_GUID><DISPLAY_NAME>zhang</DISPLAY_NAME></UserIdentityInfos>"
				+ "<UserIdentityInfos><USER_GUID>U-2</USER_GUID><DISPLAY_NAME>li</DISPLAY_NAME></UserIdentityInfos>"
				+ "</NewDataSet>"));
		conn.createStatement().execute("create table NewQueryOguByCondition (viewValue varchar(64), WcfResult clob)");
		// The row's viewValue is in lower case while the test asks for "HGZS_YW", so the test
		// expects the view to match regardless of case.
		insert("insert into NewQueryOguByCondition values (?, ?)", "hgzs_yw", table("<DocumentElement>"
				+ "<OguInfos><GUID>O-1</GUID><OBJECTCLASS>organizations</OBJECTCLASS><DISPLAY_NAME>tongguan</DISPLAY_NAME></OguInfos>"
				+ "<OguInfos><GUID>O-2</GUID><OBJECTCLASS>organizations</OBJECTCLASS><DISPLAY_NAME>tongguan2</DISPLAY_NAME></OguInfos>"
				+ "<OguInfos><GUID>O-3</GUID><OBJECTCLASS>organizations</OBJECTCLASS><DISPLAY_NAME>jianguan</DISPLAY_NAME></OguInfos>"
				+ "</DocumentElement>"));
	}

	@AfterClass
	public static void dropTables() throws Exception {
		HGHelper.getProperties().setProperty("use.template.data", "false");
		// The database outlives the connection, so its tables have to be dropped explicitly.
		conn.createStatement().execute("drop all objects");
		conn.close();
	}

	@Test
	public void identityInfosAreTheGivenUsers() throws Exception {
		// The recorded answer holds two users, and asking for U-2 must yield only that one.
		UserIdentityInfos[] infos = new HGOguBeanReaderHelper().getBeanUserIdentityInfos("U-2", UserCategory.USER_IDENTITY);
		assertEquals(1, infos.length);
		assertEquals("li", infos[0].getDisplay_name());
	}

	@Test
	public void objectsAreSearchedByName() throws Exception {
		HGOguBeanReaderHelper reader = new HGOguBeanReaderHelper();
		// With fuzzy matching on, "TongGuan" is expected to match both names containing tongguan
		// regardless of case, giving 2. The exact search for "tongguan" gives only the first
		// organisation.
		QueryOguByCondition[] fuzzy = reader.getBeanQueryOguByCondition("HGZS_YW", ViewCategory.ViewCode, null, null,
				"TongGuan", true, false, null, null, 0, null, null);
		assertEquals(2, fuzzy.length);
		QueryOguByCondition[] exact = reader.getBeanQueryOguByCondition("HGZS_YW", ViewCategory.ViewCode, null, null,
				"tongguan", false, false, null, null, 0, null, null);
		assertEquals(1, exact.length);
		assertEquals("o-1", exact[0].getGuid());
	}
}
