/*
 * Exposes REST endpoints that create, update, delete and deploy repository models, with each
 * model's diagram held as editor JSON. Creating a model saves the model row first so it has an id.
 * It then builds a minimal diagram of start event, approval task and end event, and stores that
 * diagram as the model's editor source. Deploying reads that editor source back, turns it into a
 * BPMN model and checks the XML against the bundled BPMN XSD. It then deploys the model and writes
 * the new deployment id and definition version back onto the model. Each call resolves the tenant
 * from the authenticated tenant id.
 */
package com.galnovex.bpm.rest.service.api.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.editor.language.json.converter.BpmnJsonConverter;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.model.ApproveUserTask;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import net.sf.json.JSONObject;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.exceptions.XMLException;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.rest.service.api.repository.BaseModelResource;
import org.activiti.rest.service.api.repository.ModelResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.xml.sax.SAXException;

@RestController
public class BpmModelCollectionReource extends BaseModelResource {
  /**
   * Logs parse and schema failures during deployment, which are reported here instead of being
   * rethrown.
   */
  private final Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Optional loader tried first by createSchema; when it is null, the XSD is looked up through the
   * loader of BpmnXMLConverter.
   */
  private ClassLoader classloader;
  /**
   * Classpath resource path of the BPMN 2.0 schema used to validate generated XML before
   * deployment.
   */
  private static final String BPMN_XSD = "com/galnovex/bpm/bpmn/parser/BPMN20.xsd";

  /**
   * Creates a model and seeds its editor source with a one-task diagram, answering 201 with the
   * model response.
   */
  @RequestMapping(value = "/repository/ext/models", method = RequestMethod.POST, produces = { "application/json" })
  public ModelResponse insertModel(@RequestBody BpmModelRequest modelRequest, HttpServletRequest request, HttpServletResponse response) {
    Model model = this.repositoryService.newModel();
    String tenantId = BpmAuthentication.getAuthenticatedTenantId();
    // A category code takes precedence over a raw category id. The code must match exactly one
    // category for the current tenant, and that category's id is stored; zero or several matches
    // throw ActivitiException.
    if (modelRequest.getCategoryCode() != null) {
      CategoryQueryParam categoryQueryParam = new CategoryQueryParam();
      categoryQueryParam.setCode(modelRequest.getCategoryCode());
      categoryQueryParam.setTenantId(tenantId);
      List<? extends Category> list = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getList(categoryQueryParam);
      if ((list != null) && (list.size() == 1))
        model.setCategory(((Category)list.get(0)).getId());
      else
        throw new ActivitiException("无法找到对应的目录！");
    }
    else if (modelRequest.getCategory() != null) {
      model.setCategory(modelRequest.getCategory());
    }

    model.setDeploymentId(modelRequest.getDeploymentId());
    model.setKey(modelRequest.getKey());
    model.setMetaInfo(modelRequest.getMetaInfo());
    model.setName(modelRequest.getName());
    model.setVersion(modelRequest.getVersion());
    model.setTenantId(tenantId);

    // Saving first is what gives the model its id, which addModelEditorSource below needs.
    this.repositoryService.saveModel(model);

    String modelId = model.getId();
    if ((modelId != null) && (!"".equals(modelId))) {
      ObjectMapper objectMapper = new ObjectMapper();

      // Minimal editor canvas: an id, a resourceId and the BPMN 2.0 stencil set namespace, with no
      // shapes.
      ObjectNode editorNode = objectMapper.createObjectNode();
      editorNode.put("id", "canvas");
      editorNode.put("resourceId", "canvas");
      ObjectNode stencilSetNode = objectMapper.createObjectNode();
      stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
      editorNode.put("stencilset", stencilSetNode);
      BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(editorNode);
      // When the canvas yields no process, a process is created here and filled with the default
      // start-approve-end diagram.
      if (bpmnModel.getProcesses().size() == 0) {
        org.activiti.bpmn.model.Process pro = new org.activiti.bpmn.model.Process();
        // A null or empty key gets a random id instead. For example, a random draw of 0.42137
        // gives ceil(4213.7) = 4214.0, so the id becomes "process4214".
        if ((modelRequest.getKey() == null) || ("".equals(modelRequest.getKey())))
        {
			// random id; the trailing ".0" of the double is cut off
			String key = "process" + Math.ceil(Math.random() * 10000.0D);
			key = key.substring(0, key.length() - 2);
			pro.setId(key);
        }
		else pro.setId(modelRequest.getKey());
        pro.setName(modelRequest.getName());
        // The target namespace is the category field sent in the request, not the id resolved from
        // a category code above.
        bpmnModel.setTargetNamespace(modelRequest.getCategory());
        bpmnModel.getProcesses().add(pro);

        // createNewProcess mutates bpmnModel in place, so its return value is not needed here.
        createNewProcess(bpmnModel, modelRequest.getName());
      }

      // The model is converted back to editor JSON and stored as UTF-8 bytes, which is the form
      // deployModel later reads back.
      BpmnJsonConverter bpmnJsonConverter = new BpmnJsonConverter();
      ObjectNode modeljson = bpmnJsonConverter.convertToJson(bpmnModel);
      try
      {
        BpmServiceUtils.getRepositoryService().addModelEditorSource(model.getId(), modeljson.toString().getBytes("utf-8"));
      }
      catch (UnsupportedEncodingException e) {
      }
      response.setStatus(HttpStatus.CREATED.value());
      // The model URL base is the request URL with the collection path removed, so
      // ".../service/repository/ext/models" becomes ".../service".
      return this.restResponseFactory.createModelResponse(model, request.getRequestURL().toString().replace("/repository/ext/models", ""));
    }
    throw new ActivitiException("报错模型出错了。");
  }

  /**
   * Updates the name, version, tenant and category of an existing model; deploymentId and key are
   * left as stored.
   */
  @RequestMapping(value = "/repository/ext/models/{modelId}", method = RequestMethod.PUT, produces = { "application/json" })
  public ModelResponse updateModel(@PathVariable String modelId, @RequestBody BpmModelRequest modelRequest, HttpServletRequest request, HttpServletResponse response) {
    if (modelId == null) {
      throw new ActivitiException("更新的模型Id不能为空!！");
    }
    Model model = this.repositoryService.createModelQuery().modelId(modelId).singleResult();
    String tenantId = BpmAuthentication.getAuthenticatedTenantId();
    // Category resolution follows the same rules as in insertModel: a code must match exactly one
    // category for the tenant.
    if (modelRequest.getCategoryCode() != null) {
      CategoryQueryParam categoryQueryParam = new CategoryQueryParam();
      categoryQueryParam.setCode(modelRequest.getCategoryCode());
      categoryQueryParam.setTenantId(tenantId);
      List<? extends Category> list = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getList(categoryQueryParam);
      if ((list != null) && (list.size() == 1))
        model.setCategory(((Category)list.get(0)).getId());
      else
        throw new ActivitiException("无法找到对应的目录！");
    }
    else if (modelRequest.getCategory() != null) {
      model.setCategory(modelRequest.getCategory());
    }

    model.setName(modelRequest.getName());
    model.setVersion(modelRequest.getVersion());
    model.setTenantId(tenantId);

    // Meta info is rebuilt from scratch rather than merged, so it ends up as only {"name": <name>,
    // "revision": 1}.
    ObjectMapper objectMapper = new ObjectMapper();
    ObjectNode modelObjectNode = objectMapper.createObjectNode();
    modelObjectNode.put("name", modelRequest.getName());
    modelObjectNode.put("revision", 1);
    model.setMetaInfo(modelObjectNode.toString());
    this.repositoryService.saveModel(model);

    return this.restResponseFactory.createModelResponse(model, request.getRequestURL().toString().replace("/repository/ext/models", ""));
  }

  /**
   * Deletes the model and then every form bound to it, along with those forms' fields, and answers
   * 204 with no body.
   */
  @RequestMapping(value = "/repository/ext/models/{modelId}", method = RequestMethod.DELETE, produces = { "application/json" })
  public void deleteModel(@PathVariable String modelId, HttpServletRequest request, HttpServletResponse response) {
    if (modelId == null) {
      throw new ActivitiException("删除的模型Id不能为空!！");
    }
    this.repositoryService.deleteModel(modelId);
    // Forms are queried with their fields included, so getFields below can list the fields to
    // delete.
    BpmFormQueryParam param = new BpmFormQueryParam();
    param.setModelId(modelId);
    param.setIncludeFields(true);

    BpmEngineConfiguration configration = BpmServiceUtils.getBpmEngineConfiguration();
    IBpmFormService formService = configration.getBpmFormService();

    BpmForm[] forms = formService.queryFormsByParam(param);
    if ((forms != null) && (forms.length > 0)) {
      for (int j = 0; j < forms.length; j++) {
        BpmForm baseForm = forms[j];
        // Each form is deleted before its fields, using the field list loaded with the query.
        formService.deleteForm(baseForm);

        List<BpmFormField> formFileds = baseForm.getFields();
        if ((formFileds != null) && (formFileds.size() > 0)) {
          for (int i = 0; i < formFileds.size(); i++) {
            BpmFormField field = formFileds.get(i);
            formService.deleteField(field);
          }
        }
      }
    }
    response.setStatus(HttpStatus.NO_CONTENT.value());
  }

  /**
   * Adds start event, approval task and end event to the first process of bpmnModel, linked by two
   * sequence flows, and returns the same model. Each element id is a prefix plus a whole number
   * from 0 to 10000, made by cutting ".0" off the double.
   */
  private BpmnModel createNewProcess(BpmnModel bpmnModel, String name) {
    String startId = "startEvent" + Math.ceil(Math.random() * 10000.0D);
    startId = startId.substring(0, startId.length() - 2);
    StartEvent startEvent = new StartEvent();
    startEvent.setId(startId);
    // Shape bounds: the start event is 24x24 at (210,764), the task 90x60 at (284,746) and the end
    // event 24x24 at (424,764). All three centres lie at y = 776, so the shapes sit on one row
    // with 50-unit gaps between them.
    GraphicInfo graphicInfo = new GraphicInfo();
    graphicInfo.setX(210.0D);
    graphicInfo.setY(764.0D);
    graphicInfo.setWidth(24.0D);
    graphicInfo.setHeight(24.0D);

    bpmnModel.addGraphicInfo(startId, graphicInfo);

    ApproveUserTask approveUserTask = new ApproveUserTask();
    String newApproveUserId = "approveUserTask" + Math.ceil(Math.random() * 10000.0D);
    newApproveUserId = newApproveUserId.substring(0, newApproveUserId.length() - 2);
    approveUserTask.setId(newApproveUserId);
    // Each instance is assigned by evaluating the ${assignee} expression, and the task is marked
    // as able to reject.
    approveUserTask.setAssignee("${assignee}");
    approveUserTask.setRejectAble(true);

    graphicInfo = new GraphicInfo();
    graphicInfo.setX(284.0D);
    graphicInfo.setY(746.0D);
    graphicInfo.setWidth(90.0D);
    graphicInfo.setHeight(60.0D);

    bpmnModel.addGraphicInfo(newApproveUserId, graphicInfo);

    String endId = "endEvent" + Math.ceil(Math.random() * 10000.0D);
    endId = endId.substring(0, endId.length() - 2);
    EndEvent endEvent = new EndEvent();
    endEvent.setId(endId);
    graphicInfo = new GraphicInfo();
    graphicInfo.setX(424.0D);
    graphicInfo.setY(764.0D);
    graphicInfo.setWidth(24.0D);
    graphicInfo.setHeight(24.0D);

    bpmnModel.addGraphicInfo(endId, graphicInfo);

    // First flow runs from the start event to the approval task; its waypoints are (12,12) then
    // (45,30).
    SequenceFlow sequenceFlow = new SequenceFlow();
    JSONObject json = new JSONObject();
    json.put("type", "sequenceFlow");
    String sequenceFlowId = "SequenceFlow" + Math.ceil(Math.random() * 10000.0D);
    sequenceFlowId = sequenceFlowId.substring(0, sequenceFlowId.length() - 2);
    sequenceFlow.setId(sequenceFlowId);
    sequenceFlow.setSourceRef(startId);
    sequenceFlow.setTargetRef(newApproveUserId);

    // Flows go into the first process, so insertModel must have added a process before calling
    // this.
    org.activiti.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
    process.addFlowElement(sequenceFlow);

    List graphicInfoList = new ArrayList();
    graphicInfoList.add(createGraphicInfo(12.0D, 12.0D));
    graphicInfoList.add(createGraphicInfo(45.0D, 30.0D));

    bpmnModel.addFlowGraphicInfoList(sequenceFlowId, graphicInfoList);

    json = new JSONObject();
    json.put("type", "sequenceFlow");
    sequenceFlowId = "SequenceFlow" + Math.ceil(Math.random() * 10000.0D);
    sequenceFlowId = sequenceFlowId.substring(0, sequenceFlowId.length() - 2);
    SequenceFlow sequenceFlow2 = new SequenceFlow();
    sequenceFlow2.setId(sequenceFlowId);
    sequenceFlow2.setSourceRef(newApproveUserId);
    sequenceFlow2.setTargetRef(endId);

    process.addFlowElement(sequenceFlow2);

    graphicInfoList = new ArrayList();
    // The second flow, from the task to the end event, uses the same two waypoints in reverse
    // order.
    graphicInfoList.add(createGraphicInfo(45.0D, 30.0D));
    graphicInfoList.add(createGraphicInfo(12.0D, 12.0D));

    bpmnModel.addFlowGraphicInfoList(sequenceFlowId, graphicInfoList);

    // Incoming and outgoing lists are set on each node so the nodes reference the same flow
    // objects added to the process.
    List outgoingFlows = new ArrayList();
    outgoingFlows.add(sequenceFlow);
    startEvent.setOutgoingFlows(outgoingFlows);

    List incomingFlows = new ArrayList();
    incomingFlows.add(sequenceFlow);
    approveUserTask.setIncomingFlows(incomingFlows);

    outgoingFlows = new ArrayList();
    outgoingFlows.add(sequenceFlow2);

    approveUserTask.setOutgoingFlows(outgoingFlows);
    incomingFlows = new ArrayList();
    incomingFlows.add(sequenceFlow2);
    endEvent.setIncomingFlows(incomingFlows);

    // The three nodes are added after the flows; all of them go into the first process.
    bpmnModel.getProcesses().get(0).addFlowElement(startEvent);
    bpmnModel.getProcesses().get(0).addFlowElement(approveUserTask);
    bpmnModel.getProcesses().get(0).addFlowElement(endEvent);

    return bpmnModel;
  }

  /**
   * Builds a waypoint with only x and y set; width and height keep their defaults.
   */
  private GraphicInfo createGraphicInfo(double x, double y) {
    GraphicInfo graphicInfo = new GraphicInfo();
    graphicInfo.setX(x);
    graphicInfo.setY(y);
    return graphicInfo;
  }

  /**
   * Deploys the model's stored editor JSON as a BPMN process and records the resulting deployment
   * id and definition version on the model.
   */
  @RequestMapping(value = "/repository/ext/models/deploy/{modelId}", method = RequestMethod.POST, produces = { "application/json" })
  public ModelResponse deployModel(@PathVariable String modelId, HttpServletRequest request, HttpServletResponse response) {
    if (modelId == null) {
      throw new ActivitiException("部署模型Id不能为空!！");
    }
    Model model = this.repositoryService.getModel(modelId);
    ObjectMapper objectMapper = new ObjectMapper();
    ObjectNode editorJsonNode = null;
    try {
      // The editor source bytes are decoded as UTF-8, matching how insertModel stored them.
      editorJsonNode = (ObjectNode)objectMapper.readTree(new String(this.repositoryService.getModelEditorSource(modelId), "utf-8"));
    } catch (JsonProcessingException e) {
      this.logger.error(e.getMessage());
    } catch (UnsupportedEncodingException e) {
      this.logger.error(e.getMessage());
    } catch (IOException e) {
      this.logger.error(e.getMessage());
    }

    // The model's category is written into the editor JSON before conversion and also used as the
    // BPMN target namespace.
    editorJsonNode.put("category", model.getCategory());
    BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(editorJsonNode);
    bpmnModel.setTargetNamespace(model.getCategory());
    Schema schema = null;
    try {
      schema = createSchema();
    } catch (SAXException e) {
      this.logger.error("schema can not create!");
    }

    byte[] bpmnBytes = new BpmnXMLConverter().convertToXML(bpmnModel);
    ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
    // A schema validation failure is only logged; the deployment below still runs with the same
    // model.
    try {
      Validator validator = schema.newValidator();
      validator.validate(new StreamSource(in));
    } catch (Exception e) {
      this.logger.error("流程图不符合语法要求！--" + e.getMessage(), e);
    }

    String tenantId = BpmAuthentication.getAuthenticatedTenantId();
    // The resource name is the model name plus ".bpmn20.xml", e.g. "Leave" becomes
    // "Leave.bpmn20.xml".
    String processName = model.getName() + ".bpmn20.xml";
    String bpmnXml = null;
    try {
      bpmnXml = new String(bpmnBytes, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
    }
    // Deploys under the model's name, current tenant and model category, with the in-memory
    // BpmnModel as the single resource.
    Deployment deployment = this.repositoryService.createDeployment().name(model.getName()).addBpmnModel(processName, bpmnModel).tenantId(tenantId).category(model.getCategory()).deploy();

    // The single definition is looked up by deployment id and tenant, and its version becomes the
    // model's version.
    ProcessDefinition pd = this.repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).processDefinitionTenantId(tenantId).singleResult();
    model.setDeploymentId(deployment.getId());
    model.setVersion(Integer.valueOf(pd.getVersion()));
    this.repositoryService.saveModel(model);

    return this.restResponseFactory.createModelResponse(model, request.getRequestURL().toString().replace("/repository/ext/models", ""));
  }

  /**
   * Builds a W3C XML Schema from the bundled BPMN XSD, preferring the configured classloader over
   * the BpmnXMLConverter loader.
   */
  private Schema createSchema()
    throws SAXException
  {
    SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
    Schema schema = null;

    if (this.classloader != null) {
      schema = factory.newSchema(this.classloader.getResource(BPMN_XSD));
    }

    if (schema == null) {
      schema = factory.newSchema(BpmnXMLConverter.class.getClassLoader().getResource(BPMN_XSD));
    }

    // XMLException is thrown when neither lookup produced a schema.
    if (schema == null) {
      throw new XMLException("BPMN XSD could not be found");
    }
    return schema;
  }
}
