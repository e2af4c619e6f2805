/*
 * Data holder for one user's account and contact details, all kept as strings. Every field carries
 * @Expose, so a Gson built to serialize only exposed fields still includes all of them. The
 * constructor fills all eleven fields in parameter order, and each field has its own getter and
 * setter that read or replace it without checks.
 */
package org.jivesoftware;

import com.google.gson.annotations.Expose;

public class UserMessage{
    /**
	 * is11系统用户名
	 */
	@Expose	
	String userno;	
	/**
	 * okc系统用户名
	 */
	@Expose
	String username;
	/**
	 * okc密码
	 */
	@Expose
	String password;
	/**
	 * 用户姓名
	 */		
	@Expose
	String name;
	/**
	 * 邮箱名称
	 */
	@Expose
	String email;
	/**
	 * No field is validated; null or empty values are stored and returned exactly as passed.
	 */
	@Expose
	String mapuserid;
	/**
	 * 员工卡号
	 */
	@Expose
	String userkey;
	/**
	 * 工作场所
	 */
	@Expose
	String workplace;
	@Expose
	String telphone;
	
    
    @Expose
	String pcode;
    
    @Expose
	String linkedress;
	
	/**
	 * All eleven parameters are Strings, so swapping two arguments still compiles; note that
	 * mapuserid comes between email and userkey.
	 */
	public UserMessage(String userno,String username,String password,String name,String email,String mapuserid
			,String userkey,String workplace,String telphone,String pcode,String linkedress){
			this.userno=userno;
			this.username=username;
		    this.password=password;
		    this.name=name;
		    this.email=email;
		    this.mapuserid=mapuserid;
		    this.userkey=userkey;
		    this.workplace=workplace;
		    this.telphone=telphone;
		    this.pcode=pcode;
		    this.linkedress=linkedress;
			   
		}
	/**
	 * Each accessor from here on only reads or replaces its one field.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getMapuserid() {
		return mapuserid;
	}

	public void setMapuserid(String mapuserid) {
		this.mapuserid = mapuserid;
	}

	public String getUserno() {
		return userno;
	}

	public void setUserno(String userno) {
		this.userno = userno;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getLinkedress() {
		return linkedress;
	}

	public void setLinkedress(String linkedress) {
		this.linkedress = linkedress;
	}
	
	      
}
