DELETE FROM item WHERE version = 1;
