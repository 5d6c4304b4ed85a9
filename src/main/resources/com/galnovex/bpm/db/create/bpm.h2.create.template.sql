-- The template form of the demo process (请假单): a new tenant created with its defaults
-- (BpmTenantCollectionResource.createDefaultProcess) gets a copy of the forms, fields and variables of the default
-- tenant's template model (BPMConstants.DEFAULTTENANT, DEFAULTMODELID), and a business table from the copy
-- (a field's FIELD_CONTENT_ "code" is the column, its variable's "type"."name" the column type).
-- The form tables are those of bpm.h2.create.data.sql, which runs before this script. Re-runnable.

MERGE INTO BPM_FORM (ID_, REV_, TITLE_, DESCRIPTION_, ORGANIZATION_KEY_, MODEL_ID_, FIELDS_ORDER_, PHONE_ENABLED_,
  CREATE_TIME_) KEY (ID_)
VALUES ('default_form', 1, '请假单', '请假单', 'default_tenant', 'default_model',
  'default_field_days,default_field_reason', FALSE, TIMESTAMP '2017-01-01 00:00:00');

MERGE INTO BPM_VARIABLE (ID_, REV_, ORGANIZATION_KEY_, MODEL_ID_, VARIABLE_CONTENT_, CREATE_TIME_) KEY (ID_)
VALUES ('default_var_days', 1, 'default_tenant', 'default_model',
  '{"id":"default_var_days","organizationId":"default_tenant","processId":"default_model","code":"leaveDays","name":"请假天数","type":{"name":"number"}}',
  TIMESTAMP '2017-01-01 00:00:00');
MERGE INTO BPM_VARIABLE (ID_, REV_, ORGANIZATION_KEY_, MODEL_ID_, VARIABLE_CONTENT_, CREATE_TIME_) KEY (ID_)
VALUES ('default_var_reason', 1, 'default_tenant', 'default_model',
  '{"id":"default_var_reason","organizationId":"default_tenant","processId":"default_model","code":"leaveReason","name":"请假事由","type":{"name":"string"}}',
  TIMESTAMP '2017-01-01 00:00:00');

MERGE INTO BPM_FORM_FIELD (ID_, REV_, FORM_ID_, VARIABLE_ID_, ORGANIZATION_KEY_, MODEL_ID_, TABLE_FIELD_NAME_,
  FIELD_CONTENT_, STATUS_, CREATE_TIME_) KEY (ID_)
VALUES ('default_field_days', 1, 'default_form', 'default_var_days', 'default_tenant', 'default_model', 'LEAVE_DAYS',
  '{"id":"default_field_days","formId":"default_form","code":"LEAVE_DAYS","name":"请假天数","required":true,"binding":{"variableId":"default_var_days"}}',
  0, TIMESTAMP '2017-01-01 00:00:00');
MERGE INTO BPM_FORM_FIELD (ID_, REV_, FORM_ID_, VARIABLE_ID_, ORGANIZATION_KEY_, MODEL_ID_, TABLE_FIELD_NAME_,
  FIELD_CONTENT_, STATUS_, CREATE_TIME_) KEY (ID_)
VALUES ('default_field_reason', 1, 'default_form', 'default_var_reason', 'default_tenant', 'default_model', 'LEAVE_REASON',
  '{"id":"default_field_reason","formId":"default_form","code":"LEAVE_REASON","name":"请假事由","required":false,"binding":{"variableId":"default_var_reason"}}',
  0, TIMESTAMP '2017-01-01 00:00:00');
