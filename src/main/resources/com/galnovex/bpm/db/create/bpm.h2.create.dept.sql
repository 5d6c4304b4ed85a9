-- 部门（控制台的部门管理, uap.web.bpm.service.BpmIdDeptService; 可重复执行）

create table if not exists BPM_ID_DEPT (
    ID_ varchar(64) not null,
    TENANT_ID_ varchar(64),
    PARENT_ID_ varchar(64),
    CODE_ varchar(255),
    NAME_ varchar(255),
    MEMO_ varchar(1000),
    CREATOR_ varchar(255),
    MODIFIER_ varchar(255),
    CREATE_TIME_ varchar(32),
    MODIFY_TIME_ varchar(32),
    primary key (ID_)
);

create index if not exists BPM_IDX_DEPT_TENANT on BPM_ID_DEPT(TENANT_ID_);
