DELETE FROM item WHERE version = 3;
