/*
 * Plain mutable holder for one role: nine String fields, each with a getter and a setter that
 * stores the value unchecked, so any field is null until set.
 */
package com.calribex.model;

/** The game role reported to the platform on role login and role upgrade. */
public class GameRoleInfo {

	private String accountid;
	private String serverid;
	private String servername;
	private String rolename;
	/**
	 * The level is held as text; a caller that needs a number must parse it.
	 */
	private String rolelv;
	private String rolevip;
	/**
	 * Currency amounts are Strings too, so no rounding or overflow happens here.
	 */
	private String gold;
	private String diamond;
	/**
	 * Free text; nothing here limits it to a fixed set of values.
	 */
	private String profession;

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getRolelv() {
		return rolelv;
	}

	public void setRolelv(String rolelv) {
		this.rolelv = rolelv;
	}

	public String getRolevip() {
		return rolevip;
	}

	public void setRolevip(String rolevip) {
		this.rolevip = rolevip;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getDiamond() {
		return diamond;
	}

	public void setDiamond(String diamond) {
		this.diamond = diamond;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}
}
