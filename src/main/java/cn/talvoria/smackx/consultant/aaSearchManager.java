/*
 * Builds default label data for specialist searches: getDefaultLabel puts one search field, with
 * its label defaults, into a fresh SpecialistSearch and returns that search's supported-field map.
 * The roster given to the constructor is stored in a field, and the methods shown here never read
 * it.
 */
package cn.talvoria.smackx.consultant;

import cn.talvoria.smackx.consultant.entity.SearchSpecialistEntity;
import cn.talvoria.smackx.consultant.packet.SpecialistSearch;
import cn.talvoria.smackx.consultant.packet.SpecialistSearch.SpecialistSearchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;

public class aaSearchManager {

	private SpecialistRoster roster;
	
	public aaSearchManager(SpecialistRoster roster){
		this.roster = roster;
		
	}
	
	public List<SearchSpecialistEntity> searchSpecialistEntity(Connection conn,SeachType type, String field1, String field2, String field3){
		
		List<SearchSpecialistEntity> list =  new ArrayList<SearchSpecialistEntity>();
		
		switch(type){
			
		}
		
		return list;
	}
	
	/**
	 * 根据服务其人搜索后在服务器上映射的原始域名标签
	 * @return
	 */
	public Map<String, SpecialistSearchField> getDefaultLabel(Connection conn){
		SpecialistSearch search = new SpecialistSearch();
		// The field's name is the three label keys used below, joined with '+'.
		SpecialistSearchField field = search.new SpecialistSearchField("\u6d5c\u0443\u6427+\u59af\u2033\u6f61+\u6fc2\u693e\u6b22");
		// Two defaults are added under the same first key. Whether both are kept depends on
		// SpecialistSearchField.addLabelDefault.
		field.addLabelDefault("\u6d5c\u0443\u6427", "I6");
		field.addLabelDefault("\u6d5c\u0443\u6427", "A3");
		field.addLabelDefault("\u6fc2\u693e\u6b22", "\u93cc\u65c0\ufffd\u7f01\u71b6\u7af4\u9a9e\u51b2\u5f74");
		field.addLabelDefault("\u59af\u2033\u6f61", "\u6d93\u6c2c\u59df\u5be4\u70d8\u0101");
		// The field is added only after all of its defaults are set, and getSupportField is read
		// only after this line.
		search.addFieldList(field);
		
		return search.getSupportField();
	}


	
	public enum SeachType{
		detail,
		field,
		product,
		trade,
		none;
	}
}
