-- 身份数据：租户、租户关联、组织、用户、用户关联、用户组、岗位（可重复执行）

create table if not exists BPM_ID_TENANT (
    ID_ varchar(64) not null,
    REV_ integer,
    CODE_ varchar(255),
    NAME_ varchar(255),
    PARENT_ varchar(64),
    ADMIN_ varchar(255),
    ADDRESS_ varchar(512),
    CURL_ varchar(512),
    ENABLE_ tinyint,
    TOKEN_ varchar(2000),
    CREDENTIAL_ varchar(2000),
    TENANT_ID_ varchar(64),
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_TENANT_LINK (
    ID_ varchar(64) not null,
    REV_ integer,
    TENANT_ID_ varchar(64),
    TARGET_ID_ varchar(64),
    TYPE_ varchar(64),
    ENABLE_ tinyint,
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_ORG (
    ID_ varchar(64) not null,
    REV_ integer,
    CODE_ varchar(255),
    NAME_ varchar(255),
    PARENT_ varchar(64),
    TYPE_ integer,
    ORDER_ integer,
    ENABLE_ tinyint,
    PIC_ varchar(512),
    SOURCE_ varchar(64),
    TENANT_ID_ varchar(64),
    CREATOR_ varchar(255),
    MODIFIER_ varchar(255),
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_USER (
    ID_ varchar(64) not null,
    REV_ integer,
    CODE_ varchar(255),
    NAME_ varchar(255),
    PASSWORD_ varchar(255),
    SALT_ varchar(255),
    MAIL_ varchar(255),
    PHONE_ varchar(64),
    MSG_ varchar(1000),
    ORG_ varchar(64),
    ORDER_ integer,
    ENABLE_ tinyint,
    SYSADMIN_ tinyint,
    SOURCE_ varchar(64),
    TENANT_ID_ varchar(64),
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_USER_LINK (
    ID_ varchar(64) not null,
    REV_ integer,
    TENANT_ID_ varchar(64),
    USER_ID_ varchar(64),
    TARGET_ID_ varchar(64),
    TYPE_ varchar(64),
    ENABLE_ tinyint,
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_USER_GROUP (
    ID_ varchar(64) not null,
    REV_ integer,
    CODE_ varchar(255),
    NAME_ varchar(255),
    MEMO_ varchar(1000),
    ENABLE_ tinyint,
    TENANT_ID_ varchar(64),
    CREATOR_ varchar(255),
    MODIFIER_ varchar(255),
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create table if not exists BPM_ID_POST (
    ID_ varchar(64) not null,
    REV_ integer,
    CODE_ varchar(255),
    NAME_ varchar(255),
    ORG_ varchar(64),
    PARENT_ varchar(64),
    ENABLE_ tinyint,
    SOURCE_ varchar(64),
    TENANT_ID_ varchar(64),
    CREATE_TIME_ timestamp,
    MODIFY_TIME_ timestamp,
    primary key (ID_)
);

create index if not exists BPM_IDX_USER_CODE on BPM_ID_USER(CODE_);
create index if not exists BPM_IDX_USER_LINK_USER on BPM_ID_USER_LINK(USER_ID_);
create index if not exists BPM_IDX_USER_LINK_TARGET on BPM_ID_USER_LINK(TARGET_ID_);

-- 初始数据（只在没有时插入，不覆盖之后的修改）：默认租户，及其中的系统管理员 admin（密码 admin，
-- 与 BpmUserController 一样存为 SHA-1(盐+密码) 迭代1024次 的十六进制，盐为8字节的十六进制）
insert into BPM_ID_TENANT (ID_, REV_, CODE_, NAME_, ENABLE_, CREATE_TIME_)
select 'default_tenant', 1, 'default_tenant', '默认租户', 1, current_timestamp() from dual
where not exists (select 1 from BPM_ID_TENANT where ID_ = 'default_tenant');

insert into BPM_ID_USER (ID_, REV_, CODE_, NAME_, PASSWORD_, SALT_, ENABLE_, SYSADMIN_, TENANT_ID_, CREATE_TIME_)
select 'admin', 1, 'admin', '系统管理员', 'd897435eb74d6efb9df3e2ca9908089d2d76784e', '8ff7d42fb567636f', 1, 1, 'default_tenant', current_timestamp() from dual
where not exists (select 1 from BPM_ID_USER where ID_ = 'admin');
