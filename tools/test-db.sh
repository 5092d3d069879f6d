#!/usr/bin/env bash
# The MariaDB database and user that the tests (and a person trying the app by hand) use:
# database irealitka_test, user irealitka / irealitka, on 127.0.0.1:3306.
set -euo pipefail
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS irealitka_test;
CREATE USER IF NOT EXISTS 'irealitka'@'localhost' IDENTIFIED BY 'irealitka';
CREATE USER IF NOT EXISTS 'irealitka'@'127.0.0.1' IDENTIFIED BY 'irealitka';
GRANT ALL PRIVILEGES ON irealitka_test.* TO 'irealitka'@'localhost';
GRANT ALL PRIVILEGES ON irealitka_test.* TO 'irealitka'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
