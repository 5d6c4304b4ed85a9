<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>BPM 控制台</title>
</head>
<body>
	<h1>BPM 控制台</h1>
	<p id="greeting">欢迎，<c:out value="${cusername}"/>！</p>
	<c:if test="${isSuperAdmin == 'true'}">
		<p>您是超级管理员。</p>
	</c:if>
</body>
</html>
