/*
 * Serves POST /reference/grid by loading the reference class named in the request's refClass
 * entry, letting it build a JSON result, adding a totalPages count and letting the same instance
 * adjust the result before it is returned as a string. A blank, unknown or non-reference class
 * name gets a JSON object holding only errorMsg.
 */
package com.galnovex.bpm.web.ctrl.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.reference.IBPMReference;
import com.galnovex.bpm.utils.ClassUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/reference")
public class UBPMGridRefCtrl extends UBPMBaseRefCtrl {
	@RequestMapping(value = "grid", method = RequestMethod.POST)
	@ResponseBody
	public String grid(@RequestBody Map<String, Object> data, HttpServletRequest request, HttpServletResponse response) {
		ObjectNode root = super.createObjectNode();

		String refClass = (String) data.get("refClass");
		if (refClass == null || refClass.equals("")) {
			root.put("errorMsg", "refClass param is null");
			return root.toString();
		}
		// isReferenceClass checks the type before any instance exists, so only classes assignable
		// to IBPMReference are ever constructed.
		if (!isReferenceClass(refClass)) {
			root.put("errorMsg", "Can not find refClass instance, classPath : " + refClass);
			return root.toString();
		}
		IBPMReference ref = (IBPMReference) ClassUtils.newInstance(refClass);
		if (ref == null) {
			root.put("errorMsg", "Can not find refClass instance, classPath : " + refClass);
			return root.toString();
		}
		ObjectNode result = ref.getReferenceResult(data);
		int pageSize = (Integer) data.get("pageSize");
		int total = result.get("totalCount").asInt();
		// Ceiling division: totalCount 45 with pageSize 20 gives 45 / 20 = 2, and the remainder 5
		// lifts it to 3, while 40 stays at exactly 2.
		int totalPages = total / pageSize;
		if (total % pageSize != 0) {
			totalPages++;
		}
		result.put("totalPages", totalPages);
		// modifyResult runs after totalPages is stored, so the reference sees that value and may
		// change it.
		ref.modifyResult(result, data);
		return result.toString();
	}

	private static boolean isReferenceClass(String className) {
		try {
			// Passing false skips static initialization, so checking a name runs none of that
			// class's code; LinkageError covers classes that are found but fail to link.
			Class<?> clazz = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
			return IBPMReference.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
