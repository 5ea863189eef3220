DELETE FROM item WHERE version = 2;
