-- Stand-in for the Five9 main database (not served): only the tables and columns that
-- Five9Users queries, to find a domain's tenant database and to check a VCC password.
CREATE TABLE account (id BIGINT PRIMARY KEY, contact_fk BIGINT);
CREATE TABLE contact (id BIGINT PRIMARY KEY, email VARCHAR(255));
CREATE TABLE extents (account_fk BIGINT NOT NULL, flags BIGINT NOT NULL);
CREATE TABLE tenant (id BIGINT PRIMARY KEY, account_fk BIGINT NOT NULL, db_name VARCHAR(64), ds_name VARCHAR(64));
CREATE TABLE domain (id BIGINT PRIMARY KEY, name VARCHAR(255) NOT NULL, domain_host_fk BIGINT, bkp_domain_host_fk BIGINT);
CREATE TABLE partition_domains (partition_fk BIGINT NOT NULL, domain_fk BIGINT NOT NULL);
CREATE TABLE domain_host (id BIGINT PRIMARY KEY, host_fk BIGINT NOT NULL);
CREATE TABLE host (id BIGINT PRIMARY KEY, provider_fk BIGINT NOT NULL);
CREATE TABLE provider (id BIGINT PRIMARY KEY, data_center_fk BIGINT NOT NULL);
CREATE TABLE ha_operation_types (ordinal INT PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE ha_operations (id BIGINT PRIMARY KEY, ha_operation_type_fk INT NOT NULL, timestamp_ms BIGINT);
CREATE TABLE ha_operation_domains (operation_fk BIGINT NOT NULL, domain_fk BIGINT NOT NULL);
CREATE TABLE data_source (name VARCHAR(64) PRIMARY KEY, primary_db_server_fk BIGINT NOT NULL);
CREATE TABLE primary_db_server (db_server_fk BIGINT PRIMARY KEY, backup_db_server_fk BIGINT, high_availability INT NOT NULL DEFAULT 0);
CREATE TABLE db_server (id BIGINT PRIMARY KEY, host VARCHAR(255) NOT NULL, port INT NOT NULL, data_center_fk BIGINT NOT NULL);
CREATE TABLE user_main (id BIGINT PRIMARY KEY, name VARCHAR(255) NOT NULL, password VARCHAR(255), partition_fk BIGINT NOT NULL);
CREATE TABLE role (id BIGINT PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE user_roles (user_fk BIGINT NOT NULL, role_fk BIGINT NOT NULL);
