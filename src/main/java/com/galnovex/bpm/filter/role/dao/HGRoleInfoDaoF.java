/*
 * Reads, inserts and deletes bpm_role_info rows, giving each new row an id made from a timestamp.
 * nextIdDate hands out times at least step ms apart through a static, synchronized counter. add
 * formats those times to the second and addAll to the millisecond. Queries use escaped literals
 * with BaseDao.queryList.
 */
package com.galnovex.bpm.filter.role.dao;

import com.galnovex.bpm.filter.role.entity.HGRoleInfo;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * 角色部门对应关系 sql映射dao类
 *
 */
public class HGRoleInfoDaoF {
	
	/**
	 * Last time handed out, in epoch milliseconds; it is static, so every instance and both insert
	 * paths share it.
	 */
	private static long lastIdTime = 0L;
	
	/*
	 * 取得生成ID用的时间，保证与上一次相差至少step毫秒
	 */
	private static synchronized Date nextIdDate(long step){
		// If the clock has not moved step ms past the last value, the time is pushed forward: with
		// lastIdTime 5000, step 1000 and now 5200, the result is 6000. Being synchronized,
		// concurrent callers get distinct times.
		long now = System.currentTimeMillis();
		if(now < lastIdTime + step){
			now = lastIdTime + step;
		}
		lastIdTime = now;
		return new Date(now);
	}
	
	
	/*
	 * 查询列表
	 * 根据模型ID、活动ID、角色等值
	 */
	public List<HGRoleInfo> queryList(HGRoleInfo roleInfo,DataSource dataSource){
		
		// The closing quote on the role value is appended on the next line, after formatting.
		String sql = MessageFormat.format("where model_id = {0} and activity_id = {1} and role_code = {2}"
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getModelId())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getActivityId())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getRoleId())).toString());
		sql = new StringBuilder(sql).append("'").toString();
		return BaseDao.queryList(new HGRoleInfo(), "bpm_role_info", sql,dataSource);
	}
	
	/*
	 * 查询列表
	 * 根据流程定义ID、活动ID、角色等值
	 */
	public List<HGRoleInfo> queryList(HGRoleInfo roleInfo){
		// Keyed by process definition id instead of model id, and run on the engine's configured
		// data source, so BaseDao throws BpmException when that source is unset.
		String sql = MessageFormat.format("where process_definition_id = {0} and activity_id = {1} and role_code = {2}"
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getProcessDefinitionId())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getActivityId())).append("'").toString()
				,new StringBuilder("'").append(BaseDao.escape(roleInfo.getRoleId())).toString());
		sql = new StringBuilder(sql).append("'").toString();
		return BaseDao.queryList(new HGRoleInfo(), "bpm_role_info", sql);
	}
	
	/*
	 * 保存用户定义人员
	 */
	public void add(HGRoleInfo roleInfo,DataSource dataSource){
		// The id keeps only whole seconds, so the 1000 ms step puts consecutive adds in different
		// seconds and gives them distinct ids.
		Date date = nextIdDate(1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String id = sdf.format(date);
		String sql = "insert into bpm_role_info(id,activity_id,all_path_name,dept_code,dept_name,limit_type,model_id,role_code,role_name,process_definition_id) values (?,?,?,?,?,?,?,?,?,?)";
		BaseDao.getJdbcTemplate(dataSource).update(sql,new Object[]{id,roleInfo.getActivityId(),roleInfo.getAllPathName(),roleInfo.getDeptCode()
				,roleInfo.getDeptName(),roleInfo.getLimitType(),roleInfo.getModelId(),roleInfo.getRoleId()
				,roleInfo.getRoleName(),roleInfo.getProcessDefinitionId()});
	}
	
	/*
	 * 保存多个用户定义数据
	 */
	public void addAll(List<HGRoleInfo> list,DataSource dataSource){
	
		for(HGRoleInfo roleInfo : list){

			// These ids carry milliseconds, so a 1 ms step is enough; three items saved within one
			// millisecond still get three consecutive values.
			Date date = nextIdDate(1L);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String id = sdf.format(date);
			String sql = "insert into bpm_role_info(id,activity_id,all_path_name,dept_code,dept_name,limit_type,model_id,role_code,role_name,process_definition_id) values (?,?,?,?,?,?,?,?,?,?)";
			BaseDao.getJdbcTemplate(dataSource).update(sql,new Object[]{id,roleInfo.getActivityId(),roleInfo.getAllPathName(),roleInfo.getDeptCode()
					,roleInfo.getDeptName(),roleInfo.getLimitType(),roleInfo.getModelId(),roleInfo.getRoleId()
					,roleInfo.getRoleName(),roleInfo.getProcessDefinitionId()});
		}
	}
	
	
	/*
	 * 修改用户定义人员
	 * @param roleInfo
	 */
	public void edit(HGRoleInfo roleInfo,DataSource dataSource){
		String sql = "update bpm_role_info set ";
		
	}
	/*
	 * 删除用户定义人员
	 * @param roleInfo
	 */
	public void delete(HGRoleInfo roleInfo,DataSource dataSource){
		String sql = "delete from bpm_role_info where activity_id=? and role_code=? and model_id=?";
		BaseDao.getJdbcTemplate(dataSource).update(sql,new Object[]{roleInfo.getActivityId(),roleInfo.getRoleId(),roleInfo.getModelId()});
		
	}
	
	/*
	 * 根据活动ID、部门编码、模型ID获取角色信息
	 * @param roleInfo
	 */
	public List<HGRoleInfo> getRoleInfoByCode(HGRoleInfo roleInfo,DataSource dataSource){
		String sql = "select * from bpm_role_info where activity_id=? and dept_code=? and model_id=?";
		// Columns map to HGRoleInfo properties by name through BeanPropertyRowMapper, not through
		// the entity's own RowMapper.
		return BaseDao.getJdbcTemplate(dataSource).query(sql,new Object[]{roleInfo.getActivityId(),roleInfo.getDeptCode(),roleInfo.getModelId()},new BeanPropertyRowMapper(HGRoleInfo.class));
	}

	
}
