/*
 * Plain bean for a looked-up participant's id, code, name, type and priority. Equality and hash
 * code rest on the id alone, so two objects with the same id but different names count as one,
 * which lets lists deduplicate them through contains().
 */
package com.galnovex.bpm.participant;

/**
 * 参与者（一般为用户）：适配器的查找结果，也是指派、驳回信息中的处理人。
 * <p>
 * 以id判断是否同一参与者。
 */
public class Participant {

	private String id;

	private String code;

	private String name;

	private String type;

	private int priority;

	public Participant() {
	}

	public Participant(String id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Two participants whose ids are both null are equal; subclasses pass the instanceof test and
	 * are compared by id as well.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Participant)) {
			return false;
		}
		String otherId = ((Participant) obj).getId();
		return id == null ? otherId == null : id.equals(otherId);
	}

	/**
	 * Kept consistent with equals: a null id hashes to 0, so every participant without an id lands
	 * in one bucket.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
