-- Stand-in for a Five9 tenant database (not served): only the tables and columns that
-- Five9TenantData queries to check launch tokens.
CREATE TABLE tenant (id BIGINT PRIMARY KEY);
CREATE TABLE domain (id BIGINT PRIMARY KEY, name VARCHAR(255) NOT NULL);
CREATE TABLE partition_domains (partition_fk BIGINT NOT NULL, domain_fk BIGINT NOT NULL);
CREATE TABLE user_main (id BIGINT PRIMARY KEY, name VARCHAR(255) NOT NULL, partition_fk BIGINT NOT NULL);
CREATE TABLE user_cust (id BIGINT PRIMARY KEY, name VARCHAR(255) NOT NULL);
CREATE TABLE user_launch (id VARCHAR(255) PRIMARY KEY, user_fk BIGINT NOT NULL, software_name VARCHAR(64) NOT NULL, type INT NOT NULL);
