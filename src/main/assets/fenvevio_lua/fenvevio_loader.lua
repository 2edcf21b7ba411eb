-- Placeholder for the Lua loader chunk that ships with the native Lua VM (not in this tree).
return true
