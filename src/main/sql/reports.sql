-- Reports database: the tenants and their users (deletionTime 0 while a user is not deleted;
-- system administrators have tenantId -1).
CREATE TABLE tenants (
	id INT PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);

CREATE TABLE users (
	email VARCHAR(255) NOT NULL,
	externalId VARCHAR(255),
	tenantId INT NOT NULL,
	password VARCHAR(255),
	accessToken VARCHAR(255),
	deletionTime BIGINT NOT NULL DEFAULT 0
);
