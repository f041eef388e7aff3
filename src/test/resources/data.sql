-- Test data for ReportsTest: tenants acme and globex in the Reports database. In the Five9 main
-- database acme's tenant database is on the primary host, and beta's on the backup host after a failover.
INSERT INTO hfn_test_reports.tenants VALUES (1,'acme'),(2,'globex');
INSERT INTO hfn_test_reports.users VALUES
 ('bob@acme','ext-bob',1,NULL,NULL,0),('amy@acme','ext-amy',1,'amypass',NULL,0),('gone@acme',NULL,1,NULL,NULL,1700000000),
 ('zed@globex','ext-zed',2,NULL,NULL,0),
 ('root@sys',NULL,-1,'s3cret','$2a$04$eV34ktMYeCnTu.RHPXkp3.RoeC/cyVDBilA/P6USaUuLAIROo8uue',0);

INSERT INTO hfn_test_main.account VALUES (1,1),(2,NULL);
INSERT INTO hfn_test_main.contact VALUES (1,'ops@acme');
INSERT INTO hfn_test_main.extents VALUES (1,2199023255552),(2,2199023255552);
INSERT INTO hfn_test_main.tenant VALUES (10,1,'hfn_test_tenant','ds1'),(20,2,'hfn_test_tenant','ds2');
INSERT INTO hfn_test_main.domain VALUES (100,'acme',1,NULL),(200,'beta',1,2);
INSERT INTO hfn_test_main.partition_domains VALUES (10,100),(20,200);
INSERT INTO hfn_test_main.domain_host VALUES (1,1),(2,2);
INSERT INTO hfn_test_main.host VALUES (1,1),(2,2);
INSERT INTO hfn_test_main.provider VALUES (1,1),(2,2);
INSERT INTO hfn_test_main.ha_operation_types VALUES (1,'FAILOVER_TO_BACKUP'),(2,'FAILBACK_TO_PRIMARY');
INSERT INTO hfn_test_main.ha_operations VALUES (1,2,1000),(2,1,2000);
INSERT INTO hfn_test_main.ha_operation_domains VALUES (1,200),(2,200);
INSERT INTO hfn_test_main.data_source VALUES ('ds1',1),('ds2',3);
INSERT INTO hfn_test_main.primary_db_server VALUES (1,NULL,0),(3,4,1);
-- server 3 has no database behind it: beta's launch tokens are found only through server 4
INSERT INTO hfn_test_main.db_server VALUES (1,'localhost',3306,1),(3,'localhost',1,1),(4,'localhost',3306,2);
-- password 'vccpass': PBKDF2WithHmacSHA1, 1000 iterations
INSERT INTO hfn_test_main.user_main VALUES
 (1000,'bob@acme','1000:a1b2c3d4e5f60718:c8be5186ed6a6464225e3c14efcdcffd51c68559',10),
 (1001,'amy@acme','1000:a1b2c3d4e5f60718:c8be5186ed6a6464225e3c14efcdcffd51c68559',10);
INSERT INTO hfn_test_main.role VALUES (1,'Reporting');
INSERT INTO hfn_test_main.user_roles VALUES (1000,1),(1001,1);

INSERT INTO hfn_test_tenant.tenant VALUES (10),(20);
INSERT INTO hfn_test_tenant.domain VALUES (100,'acme'),(200,'beta');
INSERT INTO hfn_test_tenant.partition_domains VALUES (10,100),(20,200);
INSERT INTO hfn_test_tenant.user_main VALUES (1000,'bob@acme',10),(2000,'bea@beta',20);
INSERT INTO hfn_test_tenant.user_cust VALUES (1000,'bob@acme');
INSERT INTO hfn_test_tenant.user_launch VALUES
 ('launch-1',1000,'reportsAndDashboard',1),('agent-1',1000,'agent',2),('launch-2',2000,'reportsAndDashboard',1);
