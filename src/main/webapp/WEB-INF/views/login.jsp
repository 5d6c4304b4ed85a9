<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>BPM 控制台 - 登录</title>
<script src="${ctx}/static/js/bpm-rsa.js"></script>
</head>
<body>
	<h1>BPM 控制台</h1>
	<c:if test="${not empty shiro_error_msg}">
		<p id="loginError" style="color: red"><c:out value="${shiro_error_msg}"/></p>
	</c:if>
	<form id="loginForm" method="post" action="${ctx}/login">
		<p><label>用户名 <input type="text" name="username" value="<c:out value='${param.username}'/>" autofocus></label></p>
		<p><label>密码 <input type="password" id="plainPassword"></label></p>
		<input type="hidden" name="password" id="password">
		<p><button type="submit">登录</button></p>
	</form>
	<script>
		document.getElementById('loginForm').onsubmit = function () {
			var plain = document.getElementById('plainPassword').value;
			document.getElementById('password').value = BpmRsa.encrypt('${rsaModulus}', '${rsaExponent}', plain);
			return true;
		};
	</script>
</body>
</html>
