package sample;

/**
 * USERS 테이블의 한 행. rowStatus 는 요청 DataSet 의 행 상태(INSERT, UPDATE, DELETE, UNKNOWN)이다.
 */
public class User {
	private String userId;
	private String userName;
	private Integer age;
	private String rowStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getRowStatus() {
		return rowStatus;
	}

	public void setRowStatus(String rowStatus) {
		this.rowStatus = rowStatus;
	}
}
