-- In place of the migrate step: versions 1 to 3 applied.
CREATE TABLE schema_history (installed_rank INT PRIMARY KEY, version VARCHAR(50), description VARCHAR(200) NOT NULL,
    type VARCHAR(20) NOT NULL, script VARCHAR(1000) NOT NULL, checksum INT, installed_by VARCHAR(100) NOT NULL,
    installed_on TIMESTAMP NOT NULL DEFAULT now(), execution_time INT NOT NULL, success BOOLEAN NOT NULL);
CREATE TABLE item (version INT);
INSERT INTO item VALUES (1), (2), (3);
INSERT INTO schema_history VALUES (1, '1', 'item', 'SQL', 'V1__item.sql', NULL, 'sa', now(), 0, TRUE),
    (2, '2', 'item', 'SQL', 'V2__item.sql', NULL, 'sa', now(), 0, TRUE),
    (3, '3', 'item', 'SQL', 'V3__item.sql', NULL, 'sa', now(), 0, TRUE);
